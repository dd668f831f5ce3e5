/*
 * Rating dialog built from the feedback layout with a yes and a no button. Each showing reports a
 * show event whose value is 1 while this dialog's stored flag is unset and 2 afterwards, then sets
 * the flag. The inherited tracker may flag a press as a fast repeat; otherwise the press notifies
 * the optional listener and reports a fixed score. Yes calls onCancel and passes 4, and no calls
 * onDismiss and passes 3.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

public class FeedbackRateDialog extends BasePrivacyDialog {

    private final String dialogName = "RateFeedbackDialog";
    private TextView rateYesButton;
    private TextView rateNoButton;

    public FeedbackRateDialog(Activity activity) {
        super(activity);
    }

    @Override
    void initViews() {
        View view = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.dialog_gospeed_feedback, null);
        rateNoButton = (TextView) view.findViewById(R.id.googleplay_feedback_rate_no_btn);
        rateYesButton = (TextView) view.findViewById(R.id.googleplay_feedback_rate_yes_btn);
        setContentView(view);
        // Must follow the button lookups, since the listeners are set on those fields.
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
        ConfigStore prefs = ConfigStore.getInstance(ownerActivity);
        // The flag is read before it is written, so the first showing reports 1 and every later
        // one reports 2.
        reportEvent("score_win2_show", prefs.getBoolean("key_is_show_dialog_two", false) ? 2 : 1);
        prefs.putBoolean("key_is_show_dialog_two", true);
    }

    private void bindListeners() {
        rateYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tracker.isFastClick(v.getId())) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    reportScore(4);
                }
            }
        });
        rateNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tracker.isFastClick(v.getId())) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    reportScore(3);
                }
            }
        });
    }

}
