package com.jb.networkprotector.function.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.jb.networkprotector.R;
import com.jb.networkprotector.function.shortcut.activity.ShortCutActivity;

import java.util.Collections;

/**
 * The home-screen shortcut of the one-tap network boost (ShortCutActivity), kept as the setting
 * key_open_network_boost_shortcut says.
 */
public class BoostShortcut {
    /**
     * create and remove both use this id; changing it would leave shortcuts pinned under the old
     * id out of remove()'s reach.
     */
    private static final String ID = "network_boost";

    /**
     * Asks the launcher to pin the shortcut; from Android 8.0 on the launcher asks the user, and a
     * shortcut disabled by remove() is enabled again first.
     */
    public static void create(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            // A shortcut disabled by remove() stays disabled until enabled again, even when pinned
            // anew.
            context.getSystemService(ShortcutManager.class).enableShortcuts(Collections.singletonList(ID));
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, ID)
                .setShortLabel(context.getString(R.string.common_boost))
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(launchIntent(context))
                .build();
        try {
            // The null callback and the ignored result mean a launcher that refuses the pin, or a
            // user who declines, goes unnoticed.
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        } catch (IllegalStateException e) {
            // Android 8.0+ takes pin requests only from an app in the foreground.
            e.printStackTrace();
        }
    }

    /**
     * Removes the shortcut where the launcher allows it (before Android 8.0); from 8.0 on a pinned
     * shortcut can only be disabled.
     */
    public static void remove(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(ShortcutManager.class).disableShortcuts(Collections.singletonList(ID));
        } else {
            // The legacy launcher broadcast finds the shortcut by intent and name, so both must
            // match what create() installed.
            Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context));
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.common_boost));
            context.sendBroadcast(uninstall);
        }
    }

    private static Intent launchIntent(Context context) {
        // An explicit ACTION_MAIN intent; create and remove must build exactly the same one.
        return new Intent(Intent.ACTION_MAIN).setClass(context, ShortCutActivity.class);
    }
}
