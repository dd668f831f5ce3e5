/*
 * Forwards consent choices to PrivacyStore's static methods, posts a MainThreadEvent through
 * TheApplication on postPrivacyDecision, and copies text from the source to the view. detach
 * clears both references, after which showPrivacyText does nothing. The store and event calls keep
 * working after detach because they use neither reference.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.privacy.PrivacyStore;

public class PrivacyPresenterImpl implements PrivacyContract.PrivacyPresenter {
    private PrivacyContract.TextView2 view;
    private PrivacyContract.TextSource textSource;

    public PrivacyPresenterImpl(PrivacyContract.TextView2 view, PrivacyContract.TextSource textSource) {
        this.view = view;
        this.textSource = textSource;
    }

    @Override
    public void setJoinUserExperience(boolean on) {
        // Stores the user experience choice, separate from the privacy agreement read by
        // isPrivacyAgreed.
        PrivacyStore.setJoinUserExperience(on);
    }

    @Override
    public void agreePrivacy() {
        // Records the agreement that isPrivacyAgreed reads back.
        PrivacyStore.agreePrivacy();
    }

    @Override
    public boolean isPrivacyAgreed() {
        return PrivacyStore.isPrivacyAgreed();
    }

    @Override
    public void postPrivacyDecision() {
        TheApplication.postEvent(new MainThreadEvent());
    }

    @Override
    public void showPrivacyText() {
        // The copy is skipped after detach, or when either reference was given as null.
        if (textSource != null && view != null) {
            view.setText(textSource.getText());
        }
    }

    @Override
    public void detach() {
        view = null;
        textSource = null;
    }
}
