/*
 * Shows a dialog where the user types a new password for the Wi-Fi entry given through
 * setWifiEntry and hands it to the WifiPresenter. The constructor inflates the layout and then
 * binds the listeners. setWifiEntry fills in the SSID text and its signal icon, and show resets
 * the editor before the dialog appears. passwordWatcher keeps confirm enabled only while the
 * trimmed text is non-empty. Confirm passes the entry's SSID and the trimmed password to
 * changePassword and then dismisses, and both buttons share one ClickDebouncer.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.wifiexpert2.WifiExpertContract.WifiPresenter;

/**
 * 修改密码对话框
 */
public class ChangePasswordDialog extends BaseDialog {
    /**
     * Wi-Fi 信息
     */
    private WifiExpertItem wifiEntry;

    /**
     * 对话人交互逻辑的回调
     */
    private WifiPresenter callback;
    /**
     * Filters repeated taps: each button handler asks it with the tapped view's id and returns
     * early when it reports a fast click. It is created in initViews, so it exists before
     * bindListeners attaches the handlers.
     */
    private ClickDebouncer clickGuard;

    /**
     * 网络名称文本
     */
    private TextView ssidText;

    /**
     * 密码文本框
     */
    private EditText passwordEditor;

    /**
     * 显示/隐藏密码按钮
     */
    private ImageView showPasswordToggle;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 确认按钮
     */
    private TextView confirmButton;

    /**
     * 密码文本框文字监听(密码输入后更改确认按钮)
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming first means whitespace-only input counts as empty: typing three spaces
            // leaves confirm disabled, while " a " enables it.
            String pwd = s.toString().trim();
            if (pwd.length() > 0) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    /**
     * initViews must run before bindListeners, which sets listeners on the views that initViews
     * looks up. callback may be null, in which case confirm only dismisses.
     */
    public ChangePasswordDialog(Activity activity, WifiPresenter callback) {
        super(activity);
        this.callback = callback;
        initViews();
        bindListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Inflated without a parent; the window's width, height and gravity are set after
        // setContentView below.
        View view = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_wifi_expert_change_password, null);
        ssidText = (TextView) view.findViewById(R.id.tv_wifi_expert_change_password_dialog_ssid);
        // Anti-aliasing smooths the drawn text of each view that was found; the null checks guard
        // only this paint call.
        if (ssidText != null) {
            ssidText.getPaint().setAntiAlias(true);
        }
        passwordEditor = (EditText) view.findViewById(R.id.et_wifi_expert_change_password_dialog_editor);
        if (passwordEditor != null) {
            passwordEditor.getPaint().setAntiAlias(true);
        }
        showPasswordToggle = (ImageView) view.findViewById(R.id.iv_wifi_expert_change_password_dialog_show_password);
        cancelButton = (TextView) view.findViewById(R.id.tv_wifi_expert_change_password_dialog_cancel);
        if (cancelButton != null) {
            cancelButton.getPaint().setAntiAlias(true);
        }
        confirmButton = (TextView) view.findViewById(R.id.tv_wifi_expert_change_password_dialog_confirm);
        if (confirmButton != null) {
            confirmButton.getPaint().setAntiAlias(true);
        }
        setContentView(view);
        clickGuard = new ClickDebouncer();
        Window window = getWindow();
        if (window != null) {
            // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so the dialog spans the
            // screen width, is as tall as its content and sits centered vertically.
            window.setLayout(-1, -2);
            window.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void show() {
        // Clearing the text fires passwordWatcher, which disables confirm each time the dialog
        // opens. The toggle is reset to unselected and the password is hidden again.
        passwordEditor.setText("");
        passwordEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPasswordToggle.setSelected(false);
        super.show();
    }

    /**
     * Detaches passwordWatcher from the editor. After this, typing no longer changes confirm's
     * enabled state, and the text cleared in show no longer disables it.
     */
    public void removeWatcher() {
        if (passwordEditor != null) {
            if (passwordWatcher != null) {
                passwordEditor.removeTextChangedListener(passwordWatcher);
            }
        }
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that clickGuard reports as too fast for this view's id is dropped without
                // dismissing.
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                // The password is re-read and trimmed here, so leading and trailing spaces are
                // never sent. With empty text nothing is sent, but the dialog still closes below.
                String pwd = passwordEditor.getText().toString().trim();
                if (pwd.length() > 0) {
                    if (callback != null) {
                        // wifiEntry is read without a check, so setWifiEntry must have received a
                        // non-null entry before a password is confirmed.
                        callback.changePassword(wifiEntry.getSsid(), pwd);
                    }
                }
                dismiss();
            }
        });
        // Registered once for the dialog's lifetime unless removeWatcher detaches it.
        passwordEditor.addTextChangedListener(passwordWatcher);
        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle's selected flag records whether the password is visible: selected
                // means plain text through HideReturnsTransformationMethod, and unselected means
                // masked.
                if (showPasswordToggle.isSelected()) {
                    passwordEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordToggle.setSelected(false);
                } else {
                    passwordEditor.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordToggle.setSelected(true);
                }
                // Puts the cursor after the last character once the display mode changes, for
                // example at index 8 for an 8-character password.
                passwordEditor.setSelection(passwordEditor.getText().toString().length());
            }
        });
    }


    /**
     * A null entry is stored but leaves the previous SSID text and icon in place. Signal-bar levels
     * 2 and 3 share the third icon pair, and a level outside 0–3 keeps whatever drawable was there
     * before.
     */
    public void setWifiEntry(WifiExpertItem wifiEntry) {
        this.wifiEntry = wifiEntry;
        if (wifiEntry != null) {
            ssidText.setText(this.wifiEntry.getSsid());

            // 根据 Wi-Fi 类型设置不同的图片

            switch (wifiEntry.getSignalBars()) {
                // Level 0 loads the _1 icons and level 1 the _2 icons. State 1 picks the
                // no-password variant and any other state picks the password variant.
                case 0:
                    Drawable drawable;
                    if (wifiEntry.getState() == 1) {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_no_password_1);
                        // The icon goes in the left slot of the SSID text, sized to its intrinsic
                        // bounds, with no top, right or bottom drawables.
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }else {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_1);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    break;
                case 1:
                    drawable = null;
                    if (wifiEntry.getState() == 1) {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_no_password_2);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_2);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    break;
                case 2:
                    drawable = null;
                    if (wifiEntry.getState() == 1) {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_no_password_3);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_3);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    break;
                case 3:
                    drawable = null;
                    if (wifiEntry.getState() == 1) {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_no_password_3);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_3);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    break;
            }
        }
    }
}
