/*
 * Hosts the hotspot screen and acts as the passive view for HotspotWifiPresenter. It finds and
 * styles its widgets, then forwards clicks, focus loss and key presses to the presenter. The
 * presenter in turn calls the setters here to switch the screen between the idle, opening, working
 * and closing layouts. The presenter is created in onCreate once the views exist, started at once,
 * and destroyed and dropped in onDestroy. Text fields are read back trimmed. The tips area holds
 * both a connected-count line and a disabled/no-traffic message, and the setters show one while
 * hiding the other.
 */
package com.jb.networkprotector.function.hotspot2;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.function.hotspot2.HotspotContract.HotspotPresenter;
import com.jb.networkprotector.function.hotspot2.HotspotContract.HotspotView;

import unnamed.ViewUtils;

public class HotspotActivity2 extends BaseActivity implements HotspotView {
    /**
     * Created in onCreate and set to null in onDestroy; the back, home and back-button handlers
     * check it for null, while the focus, switch and operate listeners use it directly.
     */
    private HotspotPresenter presenter;

    private ImageButton backButton;
    private FrameLayout tipsContainer;
    private TextView disableDescView;
    private TextView workingDescView;

    private EditText apNameInput;
    private EditText passwordInput;
    private FrameLayout passwordContainer;
    private TextView passwordTipsView;
    private ImageView passwordSwitch;
    private TextView operateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot2);
        initViews();
        // initViews must run first because start() immediately calls back into fillInputs,
        // showPasswordVisible and resetOperateState or showWorkingState, which write to the
        // widgets found there.
        presenter = new HotspotWifiPresenter(this,
                new WifiApSupport());
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying the presenter unregisters its receiver, stops client polling and cancels
        // pending main-thread posts; nulling it makes later back or home presses do nothing.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        // The focus listeners call presenter without a null check, so they are detached here once
        // presenter has been cleared.
        if (passwordInput != null) {
            passwordInput.setOnFocusChangeListener(null);
        }
        if (apNameInput != null) {
            apNameInput.setOnFocusChangeListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the presenter, which reports quit entrance 2 and then
        // calls closeActivity; the activity is not finished here directly.
        if (presenter != null) {
            presenter.onSwitchClicked(true);
        }
    }

    @Override
    protected void onHomePressed() {
        // A home press reports quit entrance 3 through the presenter, which then closes the
        // screen.
        if (presenter != null) {
            presenter.onRetryClicked();
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.iv_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rapid repeat taps are dropped through helper.isFastClick; the on-screen back
                    // button reports quit entrance 1.
                    if (!helper.isFastClick(view.getId())) {
                        if (presenter != null) {
                            presenter.onSwitchClicked(false);
                        }
                    }
                }
            });
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.getPaint().setAntiAlias(true);
            tvTitle.setText(R.string.hotspot_title);
        }
        tipsContainer = (FrameLayout) findViewById(R.id.fl_hotspot_tips_container);
        disableDescView = (TextView) findViewById(R.id.tv_hotspot_disable_desc);
        if (disableDescView != null) {
            disableDescView.getPaint().setAntiAlias(true);
        }
        workingDescView = (TextView) findViewById(R.id.tv_hotspot_working_desc);
        if (workingDescView != null) {
            workingDescView.getPaint().setAntiAlias(true);
        }
        apNameInput = (EditText) findViewById(R.id.et_hotspot_ap_name);
        if (apNameInput != null) {
            apNameInput.getPaint().setAntiAlias(true);
            apNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // On losing focus while the AP is off (state 1), an emptied name field is
                    // refilled from the last known AP config; the presenter leaves non-empty text
                    // alone.
                    if (presenter.isApDisabled() && !hasFocus) {
                        presenter.syncSsidFromAp();
                    }
                }
            });
        }
        passwordContainer = (FrameLayout) findViewById(R.id.fl_hotspot_ap_password_container);
        passwordInput = (EditText) findViewById(R.id.et_hotspot_ap_password);
        if (passwordInput != null) {
            passwordInput.getPaint().setAntiAlias(true);
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Same refill for the password, but only while the password switch is
                    // selected, so a hidden password field is not filled.
                    if (presenter.isApDisabled() && !hasFocus && passwordSwitch.isSelected()) {
                        presenter.syncPasswordFromAp();
                    }
                }
            });
        }
        passwordTipsView = (TextView) findViewById(R.id.tv_hotspot_password_tips);
        if (passwordTipsView != null) {
            passwordTipsView.getPaint().setAntiAlias(true);
        }
        passwordSwitch = (ImageView) findViewById(R.id.iv_hotspot_password_switch);
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current trimmed password so the presenter can keep it in
                // pendingPassword when the switch turns password protection off.
                presenter.onPasswordSwitchChanged(passwordInput.getText().toString().trim());
            }
        });
        operateButton = (TextView) findViewById(R.id.tv_hotspot_operate);
        if (operateButton != null) {
            operateButton.getPaint().setAntiAlias(true);
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guarded against fast repeat taps; the presenter decides between starting and
                    // stopping from its cached AP state.
                    if (!helper.isFastClick(view.getId())) {
                        presenter.onOperateClicked();
                    }
                }
            });
        }
        TextView functionDescView = (TextView) findViewById(R.id.tv_hotspot_function_desc);
        if (functionDescView != null) {
            functionDescView.getPaint().setAntiAlias(true);
        }
    }

    @Override
    public void setSsid(String ssid) {
        apNameInput.setText(ssid);
    }

    @Override
    public void setPassword(String password) {
        passwordInput.setText(password);
    }

    @Override
    public void showConnectedCount(int count) {
        if (workingDescView != null) {
            String numberText = String.valueOf(count);
            String textString = this.getResources().getString(R.string.hotspot_connected_machine_tip);
            int textColor = ViewUtils.getColor(this, R.color.hotspot_connected_device_desc_color);
            int numberColor = ViewUtils.getColor(this, R.color.hotspot_connected_device_number_color);
            // Builds the count followed by the tip string, colouring the digits with numberColor
            // and the tip with textColor; the tip span begins one character past the digits. For
            // count 12 the digit span covers 0 to 2 and the tip span runs from 3 to the end.
            SpannableString spannableString = new SpannableString(numberText + textString);
            spannableString.setSpan(new ForegroundColorSpan(numberColor), 0, numberText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(textColor), numberText.length() + 1,
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            workingDescView.setText(spannableString);
        }
    }

    @Override
    public void setPasswordSwitchSelected(boolean selected) {
        passwordSwitch.setSelected(selected);
    }

    @Override
    public void showNoSimcard() {
        // Switches the tips area to the no-SIM message without changing the container's own
        // visibility, so the message only shows if the container is already visible.
        if (tipsContainer != null) {
            if (disableDescView != null && workingDescView != null) {
                workingDescView.setVisibility(View.INVISIBLE);
                disableDescView.setVisibility(View.VISIBLE);
                disableDescView.setText(R.string.hotspot_ap_no_simcard);
            }
        }
    }

    @Override
    public void showNoSimcardToast() {
        Toast.makeText(this, getString(R.string.hotspot_ap_no_simcard), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPasswordHintToast() {
        Toast.makeText(this, getString(R.string.hotspot_ap_psd_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNameHintToast() {
        Toast.makeText(this, getString(R.string.hotspot_ap_name_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoTrafficState() {
        // Makes the container visible and shows the no-traffic message in place of the connected
        // count.
        if (tipsContainer != null && workingDescView != null && disableDescView != null) {
            tipsContainer.setVisibility(View.VISIBLE);
            disableDescView.setVisibility(View.VISIBLE);
            workingDescView.setVisibility(View.INVISIBLE);
            disableDescView.setText(R.string.hotspot_sim_no_traffic);
        }
    }

    @Override
    public void hideTipsContainer() {
        if (tipsContainer != null) {
            tipsContainer.setVisibility(View.INVISIBLE);
            // The container is hidden, but disableDescView still gets the no-traffic text, which
            // stays there until another setter replaces it.
            disableDescView.setText(R.string.hotspot_sim_no_traffic);
        }
    }

    @Override
    public String getSsid() {
        return apNameInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    @Override
    public Context getContext() {
        // The presenter registers and unregisters its broadcast receiver on this context.
        return this;
    }

    @Override
    public void closeActivity() {
        // Calls the base back handling directly; the overridden onBackPressed routes to the
        // presenter, which calls this method, so calling it instead would loop.
        super.onBackPressed();
    }

    @Override
    public void fillInputs(String defaultSsid, String defaultPsd) {
        if (apNameInput != null) {
            // Null or empty defaults leave whatever the field already holds.
            if (!TextUtils.isEmpty(defaultSsid)) {
                apNameInput.setText(defaultSsid);
            }
        }
        if (passwordInput != null) {
            if (!TextUtils.isEmpty(defaultPsd)) {
                passwordInput.setText(defaultPsd);
            }
        }
    }

    @Override
    public void showPasswordVisible(String psd) {
        if (passwordContainer != null) {
            passwordContainer.setVisibility(View.VISIBLE);
        }
        if (passwordSwitch != null) {
            passwordSwitch.setSelected(true);
        }
        if (passwordTipsView != null) {
            passwordTipsView.setText(R.string.hotspot_psd_switch_on_tip);
        }
        if (passwordInput != null) {
            // A null psd keeps the current field text. The cursor is then put at the trimmed text
            // length, e.g. 8 for abcd1234, which is the end unless the text has surrounding
            // spaces.
            if (psd != null) {
                passwordInput.setText(psd);
            }
            int usedLength = passwordInput.getText().toString().trim().length();
            passwordInput.setSelection(usedLength);
        }
    }

    @Override
    public void showPasswordHidden() {
        if (passwordContainer != null) {
            // GONE rather than INVISIBLE, so the password row takes no layout space while
            // protection is off.
            passwordContainer.setVisibility(View.GONE);
        }
        if (passwordSwitch != null) {
            passwordSwitch.setSelected(false);
        }
        if (passwordTipsView != null) {
            passwordTipsView.setText(R.string.hotspot_psd_switch_off_tip);
        }
    }

    @Override
    public void resetOperateState(boolean isSimReady) {
        // Idle layout after the AP is off: name, password and switch become editable, the operate
        // button reads open and is enabled only with a ready SIM, and without one the tips area
        // shows the no-SIM message.
        if (apNameInput != null) {
            apNameInput.setEnabled(true);
        }
        if (passwordInput != null) {
            passwordInput.setEnabled(true);
        }
        if (passwordSwitch != null) {
            passwordSwitch.setEnabled(true);
        }
        if (tipsContainer != null) {
            tipsContainer.setVisibility(View.INVISIBLE);
        }
        if (isSimReady) {
            operateButton.setEnabled(true);
        } else {
            operateButton.setEnabled(false);
        }
        if (tipsContainer != null) {
            if (isSimReady) {
                tipsContainer.setVisibility(View.INVISIBLE);
            } else {
                tipsContainer.setVisibility(View.VISIBLE);
                if (disableDescView != null) {
                    workingDescView.setVisibility(View.INVISIBLE);
                    disableDescView.setVisibility(View.VISIBLE);
                    disableDescView.setText(R.string.hotspot_ap_no_simcard);
                }
            }
        }
        operateButton.setText(R.string.hotspot_btu_open);
    }

    @Override
    public void showWorkingState(boolean isTraffic) {
        // Locks the name field and switch while the AP runs and turns the button into a close
        // action; passwordInput's enabled state is not changed here. isTraffic selects between the
        // connected-count line, reset to 0 until polling reports, and the no-traffic message.
        if (apNameInput != null) {
            apNameInput.setEnabled(false);
        }
        if (operateButton != null) {
            operateButton.setEnabled(true);
            operateButton.setText(R.string.hotspot_btu_tip_close);
        }
        if (passwordSwitch != null) {
            passwordSwitch.setEnabled(false);
        }
        if (tipsContainer != null) {
            tipsContainer.setVisibility(View.VISIBLE);
            if (isTraffic) {
                disableDescView.setVisibility(View.GONE);
                workingDescView.setVisibility(View.VISIBLE);
                showConnectedCount(0);
            } else {
                workingDescView.setVisibility(View.GONE);
                disableDescView.setVisibility(View.VISIBLE);
                disableDescView.setText(R.string.hotspot_sim_no_traffic);
            }
        }
    }

    @Override
    public void showOpeningState() {
        // Disables every input and the button while the AP starts, so the values passed to startAp
        // cannot be edited or submitted again; the count line is reset to 0.
        if (apNameInput != null) {
            apNameInput.setEnabled(false);
        }
        if (passwordInput != null) {
            passwordInput.setEnabled(false);
        }
        if (passwordSwitch != null) {
            passwordSwitch.setEnabled(false);
        }
        if (operateButton != null) {
            operateButton.setEnabled(false);
            operateButton.setText(R.string.hotspot_btu_tip_opening);
        }
        showConnectedCount(0);
    }

    @Override
    public void showClosingState() {
        // Only the button changes here; the inputs are re-enabled by resetOperateState once the AP
        // reports state 1.
        if (operateButton != null) {
            operateButton.setEnabled(false);
            operateButton.setText(R.string.hotspot_btu_tip_closing);
        }
    }
}
