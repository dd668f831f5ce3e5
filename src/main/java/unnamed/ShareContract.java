/*
 * Declares the three roles of a feedback-sharing screen. The view launches the share Intent,
 * clears its input, hides the tip and shows toasts. The model reports network and warning-tip
 * state, supplies localized type and hint text, and builds the Intent. The presenter sends
 * feedback, confirms or hides the warning tip, and stops.
 */
package unnamed;

import android.content.Intent;

public interface ShareContract {

    interface View2 {

        void startActivity(Intent sharingIntent);

        void clearInput();

        void hideTip();

        void showNoNetworkToast();

        void showNoEmailAppToast();
    }

    interface Model {
        void markWarnTipShown();

        boolean isNetworkConnected();

        boolean isWarnTipShown();

        String getForceInstallTypeText();

        String getProblemTypeText();

        String getContentHint();

        String getStringResource(String value);

        String getCommonTypeText();

        String getSuggestionTypeText();

        Intent buildIntent(String text, String subject , String email);
    }

    interface Presenter{

        void confirmWarnTip();

        void stop();

        void sendFeedback(String content, String type);

        void hideTipIfShownBefore();
    }

}
