/*
 * Shows a notice for a Wi-Fi entry and lets the user cancel or continue. setWifiEntry stores the
 * entry and fills in its SSID and signal texts. Continue hands the SSID to the WifiPresenter's
 * connectOpenNetwork and then dismisses, while cancel only dismisses; both buttons sit behind one
 * ClickDebouncer.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.wifiexpert2.WifiExpertContract.WifiPresenter;

/**
 * 显示不安全网络提示
 */
public class UnsafeTipDialog extends BaseDialog {
    /**
     * Wi-Fi 信息
     */
    private WifiExpertItem wifiEntry;

    private WifiPresenter callback;
    /**
     * Each button tap asks it with the tapped view's id, and a tap it reports as fast is dropped.
     */
    private ClickDebouncer clickGuard;

    /**
     * SSID 文本
     */
    private TextView ssidText;

    /**
     * 信号强度文本
     */
    private TextView signalText;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 继续连接按钮
     */
    private TextView connectButton;

    /**
     * initViews must come before bindListeners, which attaches handlers to the views found there.
     */
    public UnsafeTipDialog(Activity activity, WifiPresenter callback) {
        super(activity);
        this.callback = callback;
        initViews();
        bindListeners();
    }

    private void initViews() {
        // No window layout, gravity or text anti-aliasing is applied here, unlike size settings
        // made by setLayout; the views come from ViewFinder.findView.
        View view = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog_unsafe_tip, null);
        ssidText = (TextView) ViewFinder.findView(view, R.id.dialog_unsafe_tip_ssid);
        signalText = (TextView) ViewFinder.findView(view, R.id.dialog_unsafe_tip_signal_strength);
        cancelButton = (TextView) ViewFinder.findView(view, R.id.dialog_unsafe_tip_cancel);
        connectButton = (TextView) ViewFinder.findView(view, R.id.dialog_unsafe_tip_connect);
        setContentView(view);

        clickGuard = new ClickDebouncer();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fast repeated tap on cancel returns without dismissing.
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                dismiss();
            }
        });

        // Continuing calls connectOpenNetwork with the entry's SSID. callback and wifiEntry must be
        // non-null by then, since neither is checked.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickGuard.isFastClick(view.getId())) {
                    return;
                }
                callback.connectOpenNetwork(wifiEntry.getSsid());
                dismiss();
            }
        });
    }

    /**
     * A null entry leaves the previous texts in place. The percentage is (signalBars + 1) × 25,
     * so level 2 shows 75.
     */
    public void setWifiEntry(WifiExpertItem wifiEntry) {
        this.wifiEntry = wifiEntry;
        if (wifiEntry != null) {
            ssidText.setText(this.wifiEntry.getSsid());
            signalText.setText(String.format(getString(R.string.wifiexpert_signal_strength_frequency_tip), (this.wifiEntry.getSignalBars() + 1) * 25, this.wifiEntry.getBand()));
        }
    }
}
