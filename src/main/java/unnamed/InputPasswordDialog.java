/*
 * Asks for a password to connect to a Wi-Fi entry and passes it to the WifiPresenter. setWifiEntry
 * fills in the SSID, security-type and signal texts, picks the icon, reports one statistic and
 * sets minPasswordLength from the security type. passwordWatcher then uses that length to enable
 * or grey out the connect button as the text changes. show clears and masks the editor before the
 * dialog appears. Connect sends the SSID and trimmed password, asks for a rescan, reports a second
 * statistic and dismisses, with both buttons behind one ClickDebouncer.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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
 * 密码输入框(连接加密网络时使用)
 */
@SuppressWarnings("ALL")
public class InputPasswordDialog extends BaseDialog {

    /**
     * WiFi 数据实体
     */
    private WifiExpertItem wifiEntry;

    /**
     * 交互逻辑回调
     */
    private WifiPresenter callback;

    //防抖动保护
    private ClickDebouncer clickGuard;

    /**
     * 网络名称
     */
    private TextView ssidText;

    /**
     * 网络加密方式,
     */
    private TextView encryptionText;

    /**
     * 网络信号与频率
     */
    private TextView signalText;

    /**
     * 密码输入框
     */
    private EditText passwordEditor;

    /**
     * 是否显示密码按钮
     */
    private ImageView showPasswordToggle;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 连接按钮
     */
    private TextView connectButton;

    /**
     * 密码最小长度限制(输入长度需大于该值才可连接)，-1表示不检查
     */
    private int minPasswordLength;

    /**
     * Shares minPasswordLength with setWifiEntry. A value of -1 makes it ignore edits, so the
     * connect state chosen in setWifiEntry stays. Before any setWifiEntry call the field is still
     * 0, so the one-character rule applies.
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
            if (minPasswordLength > -1) {
                String pwd = s.toString().trim();
                // The test is strictly greater than. With 7, abcdefg (7 characters) keeps connect
                // disabled and abcdefgh (8) enables it; with 0, any single non-space character
                // enables it.
                if (pwd.length() > minPasswordLength) {
                    connectButton.setEnabled(true);
                    // Each state also swaps the text color, so the button's look follows the same
                    // rule as in setWifiEntry.
                    connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.googleplay_like_rate_yes));
                } else {
                    connectButton.setEnabled(false);
                    connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_cancel_color));
                }
            }
        }
    };

    /**
     * Views are looked up in initViews before bindListeners attaches handlers to them. callback
     * may be null, which leaves connect doing only the statistic report and dismiss.
     */
    public InputPasswordDialog(Activity activity, WifiPresenter callback) {
        super(activity);
        this.callback = callback;
        initViews();
        bindListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        View view = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_wifi_expert_input_password, null);
        ssidText = (TextView) view.findViewById(R.id.tv_wifi_expert_input_password_dialog_ssid);
        if (ssidText != null) {
            ssidText.getPaint().setAntiAlias(true);
        }
        encryptionText = (TextView) view.findViewById(R.id.tv_wifi_expert_input_password_dialog_encryption_type);
        if (encryptionText != null) {
            encryptionText.getPaint().setAntiAlias(true);
        }
        signalText = (TextView) view.findViewById(R.id.tv_wifi_expert_input_password_dialog_signal_strength);
        if (signalText != null) {
            signalText.getPaint().setAntiAlias(true);
        }
        passwordEditor = (EditText) view.findViewById(R.id.et_wifi_expert_input_password_dialog_editor);
        if (passwordEditor != null) {
            passwordEditor.getPaint().setAntiAlias(true);
        }
        showPasswordToggle = (ImageView) view.findViewById(R.id.iv_wifi_expert_input_password_dialog_show_password);
        cancelButton = (TextView) view.findViewById(R.id.tv_wifi_expert_input_password_dialog_cancel);
        if (cancelButton != null) {
            cancelButton.getPaint().setAntiAlias(true);
        }
        connectButton = (TextView) view.findViewById(R.id.tv_wifi_expert_input_password_dialog_connect);
        if (connectButton != null) {
            connectButton.getPaint().setAntiAlias(true);
        }
        setContentView(view);
        clickGuard = new ClickDebouncer();
        Window window = getWindow();
        if (window != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog spans the screen width, is
            // as tall as its content and is centered vertically.
            window.setLayout(-1, -2);
            window.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void show() {
        // Setting empty text runs passwordWatcher: with minPasswordLength 0 or 7 connect becomes
        // disabled again, and with -1 it keeps its current state. Masking and the unselected
        // toggle restore the hidden-password look on every open.
        passwordEditor.setText("");
        passwordEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
        showPasswordToggle.setSelected(false);
        super.show();
    }

    /**
     * After this call the connect button no longer follows typing, and show's clearing no longer
     * disables it.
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
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                dismiss();
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                // Length is tested after trimming. An open network (minimum -1) with empty or
                // spaces-only text sends nothing, yet the connect statistic is still reported and
                // the dialog closes.
                String pwd = passwordEditor.getText().toString().trim();
                if (pwd.length() > 0) {
                    if (callback != null) {
                        // The rescan is requested right after the connection call and only when a
                        // password was sent. wifiEntry must already be set, as it is read
                        // unchecked.
                        callback.connectWithPassword(wifiEntry.getSsid(), pwd);
                        callback.refreshScan();
                    }
                }
                reportConnectStat();
                dismiss();
            }
        });
        // Registered once for the dialog's lifetime unless removeWatcher detaches it.
        passwordEditor.addTextChangedListener(passwordWatcher);
        showPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected means the password is shown as plain text; unselected means it is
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
     * A null entry is stored but changes no view, reports nothing and leaves minPasswordLength as
     * it was. Each non-null entry reports the unknown statistic first, then updates the texts, the
     * icon and the connect rule.
     */
    public void setWifiEntry(WifiExpertItem wifiEntry) {
        this.wifiEntry = wifiEntry;
        if (wifiEntry != null) {
            reportUnknownStat();
            ssidText.setText(this.wifiEntry.getSsid());
            // The security-type string is inserted into the tip format as it is, and the same
            // string later decides the password rule.
            encryptionText.setText(String.format(getString(R.string.wifiexpert_encryption_tip), this.wifiEntry.getSecurityType()));
            // The signal percentage comes from the signal bars: level 0 gives 25 and level 3
            // gives 100. The band fills the second placeholder.
            signalText.setText(String.format(getString(R.string.wifiexpert_signal_strength_frequency_tip), (this.wifiEntry.getSignalBars() + 1) * 25, this.wifiEntry.getBand()));

            switch (wifiEntry.getSignalBars()) {
                // For levels 0 to 2, both state branches load the same password icon (_1, _2, _3);
                // only level 3 with state 1 switches to the no-password icon. A level outside 0 to
                // 3 leaves the previous icon.
                case 0:
                    Drawable drawable;
                    if (wifiEntry.getState() == 1) {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_1);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }else {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_1);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    break;
                case 1:
                    drawable = null;
                    if (wifiEntry.getState() == 1) {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_2);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    } else {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_2);
                        ssidText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                    break;
                case 2:
                    drawable = null;
                    if (wifiEntry.getState() == 1) {
                        drawable = ViewUtils.getDrawable(getContext(), R.drawable.ic_wifi_expert_password_3);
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
            // "EAP" is checked before "WPA", so a value containing both gets the EAP rule. A null
            // value from getSecurityType would throw here. For both of these rules, connect starts
            // disabled until enough text is typed.
            if(this.wifiEntry.getSecurityType().contains("EAP")){
                // EAP uses minimum 0, so one non-space character enables connect.
                minPasswordLength = 0;
                connectButton.setEnabled(false);
                connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_cancel_color));
            }else if(this.wifiEntry.getSecurityType().contains("WPA")){
                // WPA uses minimum 7, so connect needs at least 8 trimmed characters; for example,
                // password enables it.
                minPasswordLength = 7;
                connectButton.setEnabled(false);
                connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_cancel_color));
            }else{
                // Any type naming neither EAP nor WPA gets -1, which turns off the watcher's
                // check, so connect is enabled even with an empty field.
                minPasswordLength = -1;
                connectButton.setEnabled(true);
                connectButton.setTextColor(ContextCompat.getColor(getContext(), R.color.googleplay_like_rate_yes));
            }
        }

    }

    /**
     * Builds a statistics bean with this operate id, uploads it through StatsUploader.upload101
     * and writes the id to the debug log. It is called from setWifiEntry for each non-null entry.
     */
    private void reportUnknownStat() {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "f000_wifi_unknow";
        StatsUploader.upload101(statistics101Bean);
        Logger.d("devlog", "operateId>>" + statistics101Bean.operateId);
    }

    /**
     * Does the same upload-and-log steps with the connect operate id. It runs on every accepted
     * connect tap, whether or not a password was sent.
     */
    private void reportConnectStat() {
        Statistics101Bean statistics101Bean = Statistics101Bean.create();
        statistics101Bean.operateId = "c000_wifi_conn";
        StatsUploader.upload101(statistics101Bean);
        Logger.d("devlog", "operateId>>" + statistics101Bean.operateId);
    }
}
