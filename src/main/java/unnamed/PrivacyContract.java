/*
 * Groups the privacy screen's contracts: a presenter for consent and experience choices, a view
 * that takes text, and a source the text is read from.
 */
package unnamed;

public interface PrivacyContract {
    interface PrivacyPresenter {
        void setJoinUserExperience(boolean on);

        void agreePrivacy();

        boolean isPrivacyAgreed();

        void postPrivacyDecision();

        void showPrivacyText();

        void detach();
    }

    interface TextView2 {
        void setText(String text);
    }

    interface TextSource {
        String getText();
    }
}
