package unnamed;

public interface PrivacyContract {
    /**
     * Presenter for the privacy agreement and its text.
     */
    interface PrivacyPresenter {
        void setEnabled(boolean on);

        void enable();

        boolean isEnabled();

        void openPrivacyPage();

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
