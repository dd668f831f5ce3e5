package unnamed;

import android.content.ActivityNotFoundException;

/**
 * Feedback screen logic: the one-time warning tip and sending the feedback by email.
 */
public class FeedbackPresenterImpl implements ShareContract.Presenter {
    private ShareContract.View2 view;
    private final ShareContract.Model model;

    public FeedbackPresenterImpl(ShareContract.View2 view, ShareContract.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void confirmWarnTip() {
        model.markWarnTipShown();
    }

    @Override
    public void stop() {
        // After stop, hideTipIfShownBefore and sendFeedback do nothing; confirmWarnTip still
        // writes the model.
        view = null;
    }

    @Override
    public void hideTipIfShownBefore() {
        if (view != null && model.isWarnTipShown()) {
            view.hideTip();
        }
    }

    @Override
    public void sendFeedback(String content, String type) {
        if (view == null) {
            return;
        }
        // Checked before building the intent, so offline users get a toast instead of the email
        // app.
        if (!model.isNetworkConnected()) {
            view.showNoNetworkToast();
            return;
        }
        try {
            view.startActivity(model.buildIntent(content, type, model.getStringResource("feedback_email")));
            // The input is cleared only once an activity accepted the intent.
            view.clearInput();
        } catch (ActivityNotFoundException e) {
            // No app handles the intent; the input is kept.
            view.showNoEmailAppToast();
        }
    }
}
