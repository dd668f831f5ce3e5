/*
 * Rating dialog built from the cheers layout, whose no and yes buttons report scores 1 and 2. A
 * press the inherited tracker treats as a fast click does nothing. Otherwise, when a listener is
 * set, no calls its onDismiss and yes calls its onCancel, and then the score is reported. Showing
 * the dialog also reports a show event, valued 1 until its own stored flag is set and 2 after
 * that.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

public class GuideRateDialog extends BasePrivacyDialog {

    private final String dialogName = "RateGuideDialog";
    private TextView rateNoButton;
    private TextView rateYesButton;

    public GuideRateDialog(Activity activity) {
        super(activity);
    }

    @Override
    void initViews() {
        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_gospeed_cheers, null);
        rateNoButton = (TextView) view.findViewById(R.id.googleplay_cheers_rate_no_btn);
        rateYesButton = (TextView) view.findViewById(R.id.googleplay_cheers_rate_yes_btn);
        setContentView(view);
        // Bound only after both buttons are found, as the listeners attach to those fields.
        bindListeners();
    }

    private void bindListeners() {
        rateNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tracker.isFastClick(v.getId())) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    reportScore(1);
                }
            }
        });
        rateYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tracker.isFastClick(v.getId())) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    reportScore(2);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        ConfigStore prefs = ConfigStore.getInstance(ownerActivity);
        // The flag is checked before it is stored, so only the first showing under a fresh store
        // reports 1.
        reportEvent("score_win1_show", prefs.getBoolean("key_is_show_dialog_one", false) ? 2 : 1);
        prefs.putBoolean("key_is_show_dialog_one", true);
    }
}
