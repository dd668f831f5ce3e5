/*
 * Rating dialog built from the love layout with no and yes buttons. No reports score 5 after the
 * listener's onDismiss, and yes reports 6 after onCancel. Presses that the inherited tracker marks
 * as fast repeats are dropped. Every show also reports the third show event, with 1 the first time
 * and 2 once its stored flag has been set.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

public class LoveRateDialog extends BasePrivacyDialog {

    private final String dialogName = "RateToGpDialog";
    private TextView rateYesButton;
    private TextView rateNoButton;

    public LoveRateDialog(Activity activity) {
        super(activity);
    }

    @Override
    void initViews() {
        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_gospeed_love, null);
        rateNoButton = (TextView) view.findViewById(R.id.googleplay_love_rate_no_btn);
        rateYesButton = (TextView) view.findViewById(R.id.googleplay_love_rate_yes_btn);
        setContentView(view);
        // Needs the button fields assigned above, so it runs last.
        bindListeners();
    }


    @Override
    public void show() {
        super.show();
        ConfigStore prefs = ConfigStore.getInstance(ownerActivity);
        // This key differs from the other rating dialogs, so each dialog counts its first showing
        // on its own. For example, this one can report 1 after the guide dialog has already
        // reported 2.
        reportEvent("score_win3_show", prefs.getBoolean("key_is_show_dialog_third", false) ? 2 : 1);
        prefs.putBoolean("key_is_show_dialog_third", true);
    }

    private void bindListeners() {
        rateNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tracker.isFastClick(v.getId())) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    reportScore(5);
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
                    reportScore(6);
                }
            }
        });
    }
}
