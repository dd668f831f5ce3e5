/*
 * Fixed lookup lists for automating the settings screens: view ids of force-stop and confirm
 * buttons, dialog class names, and names of force-stop, confirm, disable, uninstall and
 * factory-reset labels. Entries in the Texts lists are string resource names, the form
 * AccessibilityNodeUtils.resolveStrings takes, not display text. List order sets search order in
 * the findNodeByAny methods. The lists are public and mutable, so any caller change affects every
 * search.
 */
package com.jb.networkprotector.function.networkoptimization.accessibility;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityTargets {
    public static final List<String> forceStopViewIds = new ArrayList<>();
    static {
        forceStopViewIds.add("com.android.settings:id/force_stop_button");
        forceStopViewIds.add("miui:id/v5_icon_menu_bar_primary_item");
    }

    public static final List<String> forceStopTexts = new ArrayList<>();
    static {
        forceStopTexts.add("force_stop");
        forceStopTexts.add("common_force_stop");
        forceStopTexts.add("finish_application");
    }

    public static final List<String> confirmViewIds = new ArrayList<>();
    static {
        confirmViewIds.add("android:id/button1");
    }

    public static final List<String> confirmTexts = new ArrayList<>();
    static {
        confirmTexts.add("dlg_ok");
        confirmTexts.add("ok");
    }

    public static final List<String> dialogClassNames = new ArrayList<>();
    static {
        dialogClassNames.add(AlertDialog.class.getName());
        dialogClassNames.add("com.htc.widget.HtcAlertDialog");
        dialogClassNames.add("com.yulong.android.view.dialog.AlertDialog");
    }

    public static final List<String> disableTexts = new ArrayList<>();
    static {
        disableTexts.add("disable_text");
    }

    public static final List<String> uninstallConfirmTexts = new ArrayList<>();
    static {
        uninstallConfirmTexts.add("uninstall_ok");
    }

    public static final List<String> factoryResetTexts = new ArrayList<>();
    static {
        factoryResetTexts.add("app_factory_reset");
    }

}
