/*
 * Collects a mobile data plan on one screen: the user enters a total allowance, the amount already
 * used and a monthly renew day, then moves on to a finish screen. The activity is the passive view
 * of a presenter built with it at construction. initView wires every click and text change to
 * presenter calls, and the presenter answers through the SetUpContract.View methods here, which
 * fill texts, swap grid data, enable saving and toggle sections. Three boolean flags remember
 * which collapsible section is open, and each toggle animates that section's height between zero
 * and a measured size. Exit routes (title back button, back key, Home key) are reported to
 * statistics, and the stored "flow_set_up" flag picks both the reported values and the activity
 * result.
 */
package com.jb.networkprotector.function.flowmanagement.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.flowmanagement.view.SetUpEditText;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.Date;
import java.util.List;

import unnamed.AppUtils2;
import unnamed.BooleanGridAdapter;
import unnamed.DensityUtils;
import unnamed.DisplayUtils;
import unnamed.ScreenUtils;
import unnamed.SetUpContract;
import unnamed.SetUpPresenter;
import unnamed.StatsReporter2;
import unnamed.TrafficStats2;

public class FlowSetUpActivity extends BaseActivity implements SetUpContract.View {
    private RelativeLayout totalTipLayout;
    private LinearLayout totalTrafficLayout;
    private SetUpEditText totalTrafficEdit;
    private TextView consumedTrafficText;
    private SetUpEditText consumedTrafficEdit;
    private TextView renewDateText;
    private GridView dateGrid;
    private Button saveButton;

    private TextView topTipTrafficText;
    private TextView totalTipText;
    private BooleanGridAdapter dateAdapter;
    /**
     * The presenter receives this activity before onCreate runs, so it can only use view methods
     * once initView has found the views; the presenter init calls in initView come after every
     * findViewById for that reason.
     */
    private final SetUpContract.Presenter presenter = new SetUpPresenter(this,new TrafficStats2(), new Date());

    /**
     * Open or closed state of the three collapsible sections, all starting closed; each flag is
     * flipped only by its toggle method, right after the matching expand or collapse starts.
     */
    private boolean totalTrafficExpanded = false;
    private boolean consumedTrafficShown = false;
    private boolean dateGridShown = false;

    /**
     * Listens for the broadcast sent when system dialogs close, whose "reason" extra separates the
     * Home key from recent apps. It is registered in onResume and unregistered in onPause, so it
     * reacts only while this screen is resumed.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // A Home press is counted only when this app's package is reported in the
                    // foreground; the first reportDiff argument, 3, marks the Home key route.
                    if (AppUtils2.isAppInForeground(FlowSetUpActivity.this, getPackageName())) {
                        if (isFlowSetUp()) {
                            reportDiff(3, 1); //home键-1
                        } else {
                            reportDiff(3, 2); //home键-2
                        }
                    }
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_set_up);
        // The result is set only here and no shown method changes it. A caller sees
        // RESULT_FIRST_USER when setup was already done before opening and RESULT_CANCELED
        // otherwise, even after a save leads to the finish page.
        if (isFlowSetUp()) {
            setResult(Activity.RESULT_FIRST_USER);//已经完成流量设置
            StatsReporter2.reportEventWithTab("c000_datagl_set", 1); //进入流量设置页面1
        } else {
            setResult(Activity.RESULT_CANCELED);//首次进入流量管理
            StatsReporter2.reportEventWithTab("c000_datagl_set", 2); //进入流量设置页面2
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        StatsReporter2.reportEvent("f000_datagl_set_quit"); //退出流量设置页面
        super.onDestroy();
    }

    private void initView() {
        ScreenUtils.setStatusBarColor(this,getResources().getColor(R.color.flow_blue_1c72b4));
        ImageButton backButton = (ImageButton) findViewById(R.id.flow_set_up_iv_back);

        totalTipLayout = (RelativeLayout) findViewById(R.id.flow_set_up_rl_total_tip_echo);
        topTipTrafficText = (TextView) findViewById(R.id.flow_set_up_top_tip_traffic_number);
        totalTipText = (TextView) findViewById(R.id.flow_set_up_total_tip_echo);

        totalTrafficEdit = (SetUpEditText) findViewById(R.id.flow_set_up_et_total_traffic);
        totalTrafficLayout = (LinearLayout) findViewById(R.id.flow_set_up_ll_total_traffic_et);
        consumedTrafficText = (TextView) findViewById(R.id.flow_set_up_consumed_traffic_tv);
        consumedTrafficEdit = (SetUpEditText) findViewById(R.id.flow_set_up_et_consumed_traffic);

        renewDateText = (TextView) findViewById(R.id.flow_set_up_renew_date);
        dateGrid = (GridView) findViewById(R.id.flow_set_up_gv_date);
        saveButton = (Button) findViewById(R.id.flow_set_up_btn_save);
        // The save button starts disabled; the presenter can enable it later through
        // setSaveEnabled.
        setSaveEnabled(false);

        // GB is the default unit before the presenter runs; setTotalTraffic replaces it with the
        // unit the presenter supplies.
        totalTrafficEdit.setTrafficUnit("GB");

        presenter.initTotalTrafficEcho();//初始化展示的流量总额TextView
        presenter.initConsumedTrafficEcho();//初始化展示已使用流量TextView
        presenter.initRenewDateEcho();//初始化续约日TextView
        presenter.initRenewDateButton();//初始化续约日transparentButton
        presenter.initSaveButton();//初始化保存button
        presenter.initTotalTrafficEdit();//初始化流量总额EditText

        // Tapping the tip row opens or closes the total-traffic row locally, without going through
        // the presenter.
        totalTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTotalTrafficEdit();
            }
        });

        consumedTrafficText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onConsumedTrafficClick();
            }
        });

        renewDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRenewDateClick();
            }
        });

        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onDateSelected(position);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.save();
            }
        });

        totalTrafficEdit.setTextWatcherListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke forwards the whole current text, not the changed part, so the
                // presenter works from the full value every time.
                presenter.onTotalTrafficChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        consumedTrafficEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        consumedTrafficEdit.setTextWatcherListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Cleans the typed amount in place. A lone "." or a lone non-digit is cleared, and a
            // trailing non-digit or a doubled dot is cut off. The length cap is 4 characters
            // without a dot and 5 once a dot appears. Each setText here fires this watcher again
            // with the shortened text. Example: "12a" becomes "12"; "12." switches the cap to 5,
            // allowing "12.50" but no sixth character. The filter limits further typing and does
            // not trim text already present.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    if (".".equals(s.toString())) {
                        consumedTrafficEdit.getEditText().setText("");
                    } else {
                        if (s.length() == 1) {
                            if (s.charAt(s.length() - 1) >= '0' && s.charAt(s.length() - 1) <= '9') {
                            } else {
                                consumedTrafficEdit.getEditText().setText("");
                            }
                        } else {
                            if ((s.charAt(s.length() - 1) >= '0' && s.charAt(s.length() - 1) <= '9') || (s.charAt(s.length() - 1) == '.')) {
                                if (s.toString().endsWith("..")) {
                                    // Drops the second dot, e.g. "3.." becomes "3.", then moves
                                    // the cursor back to the end so the next character is
                                    // appended.
                                    consumedTrafficEdit.getEditText().setText(s.subSequence(0, s.length() - 1));
                                    consumedTrafficEdit.getEditText().setSelection(consumedTrafficEdit.getEditText().length());
                                } else if (s.toString().endsWith(".")) {
                                    // A trailing dot means a fractional part follows, so one more
                                    // character is allowed than for a whole number.
                                    consumedTrafficEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                                } else if (s.toString().contains(".")) {
                                    consumedTrafficEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                                } else {
                                    // Whole numbers are capped at four digits, e.g. "9999".
                                    consumedTrafficEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                                }
                            } else {
                                if (s.length() == 1) {
                                    consumedTrafficEdit.getEditText().setText("");
                                } else {
                                    // A non-numeric last character is removed, e.g. "3x" becomes
                                    // "3", and the cursor is put back at the end.
                                    consumedTrafficEdit.getEditText().setText(s.subSequence(0, s.length() - 1));
                                    consumedTrafficEdit.getEditText().setSelection(consumedTrafficEdit.getEditText().length());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returning false lets the editor action continue with its default handling after the
        // keyboard is hidden.
        consumedTrafficEdit.setEditorListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setKeyboardVisible(false);
                return false;
            }
        });

        // Returning true consumes the action; the keyboard is hidden and focus is requested for
        // the total field's compound view.
        totalTrafficEdit.setEditorListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setKeyboardVisible(false);
                totalTrafficEdit.requestFocus();
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Title-bar back reports route 1, then hides the keyboard before finishing.
                    if (isFlowSetUp()) {
                        reportDiff(1, 1); //返回键-设置按钮-1
                    } else {
                        reportDiff(1, 2); //返回键-设置按钮-2
                    }
                    setKeyboardVisible(false);
                    FlowSetUpActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is reported, as route 2; super still handles the key, which for back
        // normally finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFlowSetUp()) {
                reportDiff(2, 1); //返回键-1
            } else {
                reportDiff(2, 2); //返回键-2
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the stored flag on every call rather than caching it, so a value written while this
     * screen is open is seen by later reports.
     */
    private boolean isFlowSetUp() {
        return ConfigStore.getInstance(getApplicationContext()).getBoolean("flow_set_up",false);
    }

    @Override
    public String getTotalTraffic() {
        return totalTrafficEdit.getEditTextContent();
    }

    @Override
    public String getTotalTrafficUnit() {
        return totalTrafficEdit.getTrafficUnit();
    }

    @Override
    public String getConsumedTraffic() {
        return consumedTrafficEdit.getEditTextContent();
    }

    @Override
    public String getConsumedTrafficUnit() {
        return consumedTrafficEdit.getTrafficUnit();
    }

    @Override
    public void setTotalTraffic(String[] traffic) {
        // traffic holds the number at index 0 and the unit at index 1. A number of exactly "0" is
        // shown as the hint text instead of a value, and the caller's array gets that hint string
        // written into index 0.
        if(traffic[0].equals("0")){
            traffic[0] = getString(R.string.flow_set_up_edit_tip);
            totalTrafficEdit.setTrafficHint(traffic[0]);
        }else {
            totalTrafficEdit.setTrafficText(traffic[0]);
        }
        totalTrafficEdit.setTrafficUnit(traffic[1]);
    }

    @Override
    public void setConsumedTraffic(String consumed) {
        // The consumed amount is inserted into a string resource that is parsed as HTML, so markup
        // in the resource styles the number.
        Spanned html = Html.fromHtml(getString(R.string.flow_set_up_consumed_traffic_tv_echo_text,consumed));
        consumedTrafficText.setText(html);
    }

    @Override
    public void setRenewDate(int day) {
        Spanned html = Html.fromHtml(getString(R.string.set_up_renew_date,day));
        renewDateText.setText(html);
    }

    @Override
    public void openFinishPage() {
        // Hides the keyboard before leaving, then finishes, so back from the finish page does not
        // return here.
        setKeyboardVisible(false);
        Intent intent = new Intent(this,FlowSetUpFinishActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void setDateList(List<Boolean> datas) {
        // Creates the adapter that updateDateList relies on; the presenter must call this first,
        // or dateAdapter is still null on update.
        dateAdapter = new BooleanGridAdapter(datas);
        dateGrid.setAdapter(dateAdapter);
    }

    @Override
    public void toggleConsumedTraffic() {
        if(consumedTrafficShown){
            collapseConsumedTraffic();
            consumedTrafficShown = false;
        }else {
            expandConsumedTraffic();
            consumedTrafficShown = true;
        }
    }

    @Override
    public void toggleDateGrid() {
        if(dateGridShown){
            collapseDateGrid();
            dateGridShown = false;
        }else {
            expandDateGrid();
            dateGridShown = true;
        }
    }

    @Override
    public void updateDateList(List<Boolean> datas) {
        // Reuses the adapter from setDateList and only swaps its data.
        dateAdapter.replaceAll(datas);
    }

    @Override
    public void showKeyboard() {
        // Forces the window's soft-input state to visible and asks for the keyboard on the
        // total-traffic view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //弹出软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(totalTrafficEdit,InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void setKeyboardVisible(boolean open) {
        // Both directions use the total-traffic edit text: showing targets it, and hiding uses its
        // window token, which closes the keyboard for whichever field in this window holds it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(open){
            imm.showSoftInput(totalTrafficEdit.getEditText(),InputMethodManager.SHOW_FORCED);
        }else {
            imm.hideSoftInputFromWindow(totalTrafficEdit.getEditText().getWindowToken(),0);
        }
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public void setTotalTipVisible(boolean visible) {
        // Hides by height rather than visibility: 90 dp when shown and 0 when hidden, so the row
        // stays in the LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) totalTipLayout.getLayoutParams();
        if(visible){
            params.height = DensityUtils.dpToPx(90f);
        }else {
            params.height = 0;
        }
        totalTipLayout.setLayoutParams(params);
    }

    @Override
    public void setTotalTrafficVisible(boolean visible) {
        // Same scheme at 70 dp; totalTrafficExpanded is not changed here, so a later toggle acts
        // on the flag's last value rather than on this height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) totalTrafficLayout.getLayoutParams();
        if(visible){
            params.height = DensityUtils.dpToPx(70f);
        }else {
            params.height = 0;
        }
        totalTrafficLayout.setLayoutParams(params);
    }

    /**
     * Toggles the total-traffic edit row; its state lives in totalTrafficExpanded.
     */
    public void toggleTotalTrafficEdit() {
        if (totalTrafficExpanded) {
            collapseTotalTraffic();
            totalTrafficExpanded = false;
        } else {
            expandTotalTraffic();
            totalTrafficExpanded = true;
        }
    }

    @Override
    public void setTopTip(String[] s) {
        // s[0] goes as plain text into the number view; s[1] is formatted into an HTML resource
        // for the tip line.
        Spanned html = Html.fromHtml(getString(R.string.flow_set_up_top_echo,s[1]));
        topTipTrafficText.setText(s[0]);
        totalTipText.setText(html);
    }

    private void expandTotalTraffic() {
        // The exact spec is passed as the height spec with an unspecified width, so the target
        // height is 75 dp scaled by density (150 px at density 2, before roundPx). The animation
        // starts from the current height, so a toggle during a running animation continues from
        // the row's present size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.roundPx((int) (getResources().getDisplayMetrics().density * 75f)), View.MeasureSpec.EXACTLY);
        totalTrafficLayout.measure(0, widthSpec);
        int measuredHeight = totalTrafficLayout.getMeasuredHeight();
        setKeyboardVisible(true);
        animateHeight(totalTrafficLayout.getHeight(), measuredHeight, totalTrafficLayout);
    }

    private void collapseTotalTraffic() {
        int totalHeight = totalTrafficLayout.getHeight();
        setKeyboardVisible(false);
        animateHeight(totalHeight, 0, totalTrafficLayout);
    }

    private void expandDateGrid() {
        // Same measuring at 160 dp, e.g. 480 px at density 3; the date grid has no keyboard
        // handling.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.roundPx((int) (getResources().getDisplayMetrics().density * 160f)), View.MeasureSpec.EXACTLY);
        dateGrid.measure(0, widthSpec);
        int measuredHeight = dateGrid.getMeasuredHeight();
        animateHeight(dateGrid.getHeight(), measuredHeight, dateGrid);
    }

    private void collapseDateGrid() {
        int gridHeight = dateGrid.getHeight();
        animateHeight(gridHeight, 0, dateGrid);
    }

    private void expandConsumedTraffic() {
        // Same measuring at 35 dp; focus moves to the consumed field before the keyboard is
        // requested, so the input lands there.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.roundPx((int) (getResources().getDisplayMetrics().density * 35f)), View.MeasureSpec.EXACTLY);
        consumedTrafficEdit.measure(0, widthSpec);
        int measuredHeight = consumedTrafficEdit.getMeasuredHeight();
        int startHeight = consumedTrafficEdit.getHeight();
        consumedTrafficEdit.requestFocus();
        setKeyboardVisible(true);
        animateHeight(startHeight, measuredHeight, consumedTrafficEdit);
    }

    private void collapseConsumedTraffic() {
        int currentNotesHeight = consumedTrafficEdit.getHeight();
        setKeyboardVisible(false);
        animateHeight(currentNotesHeight, 0, consumedTrafficEdit);
    }

    private void animateHeight(int startHeight, int measuredHeight, final View view) {
        // Runs for 500 ms with an ease-in-out curve, writing each animated integer into the view's
        // layout height. The cast requires the view's parent to be a LinearLayout.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, measuredHeight);
        animator.setTarget(view);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer integerValue = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = integerValue;
                view.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * source names the exit route (1 title back button, 2 back key, 3 Home key) and enter the
     * setup state (1 already set up, 2 not yet); only enter decides whether the single event is
     * sent.
     */
    private void reportDiff(int source, int enter) {
/*  【DV设计】
    软件流量_设置页点击（返回）键返回；
    软件流量_设置页系统Home键返回；
    软件流量_设置页点击设置按钮图标返回
*/
        if (enter == 1) {
            StatsReporter2.reportEvent("c000_datagl_set_diff");//仅在已完成流量设置时上报
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the receiver is registered once per resume and never stays
        // registered while paused.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        // Hides the keyboard whenever the screen loses the foreground.
        setKeyboardVisible(false);
    }
}
