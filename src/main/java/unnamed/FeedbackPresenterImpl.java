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
    public void start() {
        model.cleanUp();
    }

    @Override
    public void stop() {
        view = null;
    }

    @Override
    public void refresh() {
        if (view != null && model.isAvailable()) {
            view.showHint();
        }
    }

    @Override
    public void saveSettings(String content, String type) {
        if (view == null) {
            return;
        }
        if (!model.isEnabled()) {
            view.showProgress();
            return;
        }
        try {
            view.startActivity(model.buildIntent(content, type, model.getStringResource("feedback_email")));
            view.showEmpty();
        } catch (ActivityNotFoundException e) {
            view.hideProgress();
        }
    }
}
