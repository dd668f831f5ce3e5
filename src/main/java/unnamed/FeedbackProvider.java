/*
 * Serves the feedback screen's model: localized labels for the feedback types and content hint, a
 * connectivity check, a mail intent and a one-time warning-tip flag kept in ConfigStore. Every
 * method reads the application-wide context, so none needs an Activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

/**
 * Adapts feedback strings and the mail intent to the share contract's getters.
 */
public class FeedbackProvider implements ShareContract.Model {
    @Override
    public boolean isNetworkConnected() {
        return NetworkTypeUtil.isConnected(TheApplication.getAppContext());
    }

    @Override
    public String getCommonTypeText() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_common);
    }

    @Override
    public String getSuggestionTypeText() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_suggestion);
    }

    @Override
    public String getProblemTypeText() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_problem);
    }

    @Override
    public String getForceInstallTypeText() {
        return TheApplication.getAppContext().getResources().getString(R.string.activity_setting_feedback_forceinstall);
    }

    @Override
    public String getStringResource(String s) {
        return ResourceUtils.getString(TheApplication.getAppContext(), s);
    }

    @Override
    public String getContentHint() {
        return TheApplication.getAppContext().getResources().getString(R.string.feedback_content);
    }

    /**
     * The intent starts as ACTION_SEND with type message/rfc822. It is then switched to
     * ACTION_SENDTO with a mailto URI. Intent.setData clears a previously set type, so the intent
     * finally carries only SENDTO, the mailto data and the text and subject extras.
     * FLAG_ACTIVITY_NEW_TASK lets it start from the application context.
     */
    @Override
    public Intent buildIntent(String text, String subject, String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The address is appended unencoded, so a null email gives the URI text "mailto:null".
        Uri uri = Uri.parse("mailto:" + email);
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(uri);
        return intent;
    }

    @Override
    public boolean isWarnTipShown() {
        // Returns false until markWarnTipShown has run once; the flag is only ever set to true.
        return ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_feedback_warn_tip_showed", false);
    }

    /**
     * Writes under the same key that isWarnTipShown reads, so after one call the tip counts as
     * shown for good.
     */
    @Override
    public void markWarnTipShown() {
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_feedback_warn_tip_showed", true);
    }

}
