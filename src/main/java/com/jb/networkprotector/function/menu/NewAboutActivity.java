/*
 * Runs the About screen: it shows the app name and version, opens the privacy policy and the user
 * experience plan, and hides a test entry behind the logo. Logo taps count only within one minute
 * of onCreate and before the end date in TODAY. Five taps within ten seconds open a password
 * dialog, built from a layout that is inflated once. This activity listens to the dialog's two
 * buttons, and a password equal to today's year, month and day starts ModifyTestActivity.
 * openTime, firstClickTime and clickCount are the state shared by the logo listener and
 * showPasswordDialog.
 */
package com.jb.networkprotector.function.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.privacy.PrivacyStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.AppUtils2;
import unnamed.ClickDebouncer;
import unnamed.Logger;
import unnamed.ViewFinder;

public class NewAboutActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "NewAboutActivity";
    private final static String TODAY = "20170317";
    /**
     * Window in milliseconds, measured from openTime, during which logo taps are counted; 60000 ms
     * is one minute.
     */
    private final static long EFFECTIVENESS = 60000l;
    /**
     * Longest time in milliseconds allowed between the first counted logo tap and a later one
     * before the count starts over.
     */
    private final static long INTERVAL = 10000l;
    /**
     * Number of logo taps within INTERVAL that opens the password dialog.
     */
    private final static int TIMES = 5;
    private TextView policyText;
    private TextView termsText;
    private ImageButton backButton;
    private ImageView logoView;
    private AlertDialog passwordDialog;
    private EditText passwordField;
    private ClickDebouncer clickGuard;
    private long openTime;
    private long firstClickTime;
    private int clickCount = 0;
    private boolean testMode = true;
    /**
     * Inflated once and reused as the content of passwordDialog; passwordField lives inside it.
     */
    private View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_about);
        clickGuard = new ClickDebouncer();

        // initViews must run before setListeners, which attaches listeners to the views it finds.
        // initHideDialog must run before any logo tap can reach showPasswordDialog, which needs
        // dialogView.
        initViews();
        // The one-minute tap window is measured from this moment.
        openTime = System.currentTimeMillis();
        initHideDialog();
        setListeners();
    }

    private void initHideDialog() {
        // Inflated with no parent; the view is attached only when showPasswordDialog builds the
        // dialog.
        dialogView = View.inflate(this, R.layout.hide_dialog, null);
        View dialog_update_layout_no_btn = dialogView.findViewById(R.id.dialog_update_layout_no_btn);
        View dialog_update_layout_yes_btn = dialogView.findViewById(R.id.dialog_update_layout_yes_btn);
        passwordField = (EditText) dialogView.findViewById(R.id.et_about_pwd);
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        dialog_update_layout_no_btn.setOnClickListener(this);
        dialog_update_layout_yes_btn.setOnClickListener(this);
    }

    private void initViews() {
        TextView versionText = ViewFinder.find(this, R.id.activity_new_about_versions);
        policyText = ViewFinder.find(this, R.id.activity_new_about_policy);
        termsText = ViewFinder.find(this, R.id.activity_new_about_termsuse);
        backButton = ViewFinder.find(this, R.id.activity_new_about_back);
        logoView = ViewFinder.find(this, R.id.iv_about_logo);
        String versionsPrefix = getString(R.string.about_app_version);
        String versionName = AppUtils2.getVersionName(this);
        // The about_app_version string is a format pattern that takes the version name, and the
        // app name plus a space goes in front of it.
        versionText.setText(getString(R.string.app_name) + " " + String.format(versionsPrefix, versionName));
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int id = view.getId();
                // When isFastClick reports true for this view's id, the tap is dropped.
                if (clickGuard.isFastClick(id)) {
                    return;
                }
                PrivacyStore.openPrivacyPolicy(NewAboutActivity.this);
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int id = view.getId();
                if (clickGuard.isFastClick(id)) {
                    return;
                }
                PrivacyStore.openUserExperiencePlan(NewAboutActivity.this);
            }
        });

        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these early returns comes before clickCount changes, so a rejected tap
                // is never counted.
                if (!testMode) {
                    Logger.warn(TAG, "非测试模式");
                    return;
                }
                // 没过有效期
                if (!isWithinTestPeriod()) {
                    Logger.warn(TAG, "晚于测试时间");
                    return;
                }
                // 超过页面打开时间1分钟，无效
                if (System.currentTimeMillis() - openTime > EFFECTIVENESS) {
                    Logger.warn(TAG, "页面打开时间超过1分钟");
                    return;
                }

                // A count of zero means a new series, so this tap's time becomes the start of the
                // ten-second window.
                if (clickCount == 0) {
                    firstClickTime = System.currentTimeMillis();
                }

                ++clickCount;
                // 距离第一次点击超过10s，还原
                if (System.currentTimeMillis() - firstClickTime > INTERVAL) {
                    Logger.warn(TAG, "距离第一次点击超过10s");
                    clickCount = 0;
                    return;
                }
                // Example: taps at 0, 2, 4, 6 and 8 s bring clickCount to 5 on the last tap and
                // the dialog opens. showPasswordDialog then sets the count back to 0.
                if (clickCount >= TIMES) {
                    showPasswordDialog();
                }
            }
        });
    }

    private boolean isWithinTestPeriod() {
        // Stays false when parsing fails or when the end date has passed.
        boolean result = false;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // The result is midnight at the start of that day in the default time zone, so the
            // window closes as that day begins.
            final Date endDate = sdf.parse(TODAY);
            if (System.currentTimeMillis() <= endDate.getTime()) {
                result = true;
            } else {
                // A passed end date goes through the same catch as a parse failure, so both paths
                // log and return false.
                throw new ParseException("事件过期", 0);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.warn("ParseException", e.getMessage());
        }
        return result;
    }

    private void showPasswordDialog() {
        if (!testMode) {
            return;
        }
        // Built lazily on the first completed tap series and reused after that, with dialogView as
        // its content.
        if (null == passwordDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            passwordDialog = builder.create();
        }

        passwordDialog.setCanceledOnTouchOutside(true);
        // While the activity is alive, the count and the password field are reset before showing.
        // After destruction nothing happens, and clickCount keeps its value.
        if (!isDestroyed()) {
            clickCount = 0;
            passwordField.setText("");
            passwordDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two dialog buttons register this listener.
        switch (v.getId()) {
            case R.id.dialog_update_layout_yes_btn:
                if (null != passwordDialog && passwordDialog.isShowing()
                        && getTodayPassword().equals(passwordField.getText().toString())) {// 密码正确
                    Logger.warn(TAG, "密码正确");
                    startActivity(new Intent(NewAboutActivity.this, ModifyTestActivity.class));
                    passwordDialog.dismiss();
                    passwordDialog.cancel();
                } else {
                    // A wrong password only closes the dialog. Another try needs five more logo
                    // taps under the same time limits.
                    Logger.warn(TAG, "密码错误");
                    if (null != passwordDialog && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                }
                break;

            case R.id.dialog_update_layout_no_btn:
                if (null != passwordDialog && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
                break;
        }
    }

    /**
     * @return 由年、月、日直接拼接的今日密码，如 2017112
     */
    private String getTodayPassword() {
        // Calendar months are zero-based, hence the +1. No field is zero-padded, so the length of
        // the result changes with the month and day.
        Calendar date = Calendar.getInstance();
        return String.valueOf(date.get(Calendar.YEAR)) + String.valueOf(date.get(Calendar.MONTH) + 1) + String.valueOf(date.get(Calendar
                .DAY_OF_MONTH));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving its activity.
        if (null != passwordDialog && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
            passwordDialog.cancel();
        }
    }
}
