package unnamed;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

/**
 * Text of the privacy statement shown on the privacy screen.
 */
public class PrivacyModel implements PrivacyContract.TextSource {
    @Override
    public String getText() {
        // Read on each call, so it follows the current locale.
        return TheApplication.getAppContext().getString(R.string.law_one_setting_about);
    }
}
