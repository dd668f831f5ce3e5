/*
 * Static helpers over two boolean ConfigStore keys, one for the privacy agreement and one for
 * joining the user experience program. Two more helpers resolve a URL string resource and pass it
 * to AppUtils2.openUrl.
 */
package com.jb.networkprotector.function.privacy;

import android.content.Context;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import unnamed.AppEvent;
import unnamed.AppUtils2;

public class PrivacyStore {

    /**
     * An absent key reads as false, so a fresh install counts as not agreed.
     */
    public static boolean isPrivacyAgreed() {
        return ConfigStore.getInstance(TheApplication.getAppContext())
                .getBoolean("key_agree_privacy", false);
    }

    public static void agreePrivacy() {
        ConfigStore.getInstance(TheApplication.getAppContext())
                .putBoolean("key_agree_privacy", true);

        // The event is posted after the flag is written, so subscribers that read the flag see
        // true.
        TheApplication.getEventBus().post(new AppEvent());
    }

    /**
     * The value is stored as given, true or false, and overwrites any earlier choice.
     */
    public static void setJoinUserExperience(boolean agree) {
        ConfigStore.getInstance(TheApplication.getAppContext())
                .putBoolean("key_join_user_experience_program", agree);
    }

    public static void openPrivacyPolicy(Context c) {
        String url = c.getResources().getString(R.string.law_setting_about_url);
        AppUtils2.openUrl(c, url);
    }

    public static void openUserExperiencePlan(Context c) {
        String url = c.getResources().getString(R.string.privacy_uep_plan_info_page);
        AppUtils2.openUrl(c, url);
    }
}
