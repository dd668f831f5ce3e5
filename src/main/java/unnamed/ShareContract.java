package unnamed;

import android.content.Intent;

public interface ShareContract {

    /**
     * Screen operations the share presenter calls.
     */
    interface View2 {

        void startActivity(Intent sharingIntent);

        void showEmpty();

        void showHint();

        void showProgress();

        void hideProgress();
    }

    interface Model {
        void cleanUp();

        boolean isEnabled();

        boolean isAvailable();

        String getPackageName();

        String getAppName();

        String getSharePath();

        String getStringResource(String value);

        String getSsid();

        String getPassword();

        Intent buildIntent(String shareTitle, String shareSubject , String shareText);
    }

    interface Presenter{

        void start();

        void stop();

        void saveSettings(String ssid, String password);

        void refresh();
    }

}
