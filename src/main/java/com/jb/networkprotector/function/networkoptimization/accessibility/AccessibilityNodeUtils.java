/*
 * Helpers that find accessibility nodes and open another app's details screen. The find methods
 * search under a root by view id or by text and return the first match. They hand the root and
 * every other match to a NodeRecycler, so only the returned node is left for the caller to
 * release. The "Any" variants try a list in order and return the first hit. resolveStrings looks
 * up string resource names in a given package's own resources, and openAppDetails starts that
 * package's details page in settings.
 */
package com.jb.networkprotector.function.networkoptimization.accessibility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelUtils;
import unnamed.Logger;

public class AccessibilityNodeUtils {

    /**
     * Needs API 18. The root is tracked for recycling even when nothing matches, while the
     * returned target is not tracked and stays with the caller.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static AccessibilityNodeInfo findNodeById(AccessibilityNodeInfo root, String viewId, NodeRecycler recycler) {
        AccessibilityNodeInfo target = null;
        if (root != null) {
            List<AccessibilityNodeInfo> nodeInfos = root.findAccessibilityNodeInfosByViewId(viewId);
            recycler.track(root);
            Logger.debug("AccessibilityUtils",
                    "findAccessibilityNodeInfoByViewId-> nodeInfos.size():" + nodeInfos.size() + ", " + viewId);
            if (nodeInfos != null && nodeInfos.size() != 0) {
                target = nodeInfos.remove(0);
                Logger.debug("AccessibilityUtils", "findAccessibilityNodeInfoByViewId-> target:" + target);

                for (AccessibilityNodeInfo nodeInfo : nodeInfos) {
                    recycler.track(nodeInfo);
                    Logger.debug("AccessibilityUtils", "findAccessibilityNodeInfoByViewId-> nodeInfo:" + nodeInfo);
                }
            }
        }

        return target;
    }

    /**
     * Ids are tried in list order and the first hit wins. The root is tracked once per id tried,
     * but the recycler keys by node, so the same root object leaves one entry.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static AccessibilityNodeInfo findNodeByAnyId(AccessibilityNodeInfo root, List<String> viewIds,
                                                        NodeRecycler recycler) {
        AccessibilityNodeInfo target = null;

        if (root != null) {
            for (String id : viewIds) {
                target = AccessibilityNodeUtils.findNodeById(root, id, recycler);
                if (target != null) {
                    break;
                }
            }
        }

        return target;
    }

    /**
     * Same ownership rules as findNodeById. The framework matches text as case-insensitive
     * containment, so a short label can match longer text.
     */
    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo root, String text, NodeRecycler recycler) {
        AccessibilityNodeInfo target = null;
        if (root != null) {
            List<AccessibilityNodeInfo> nodeInfos = root.findAccessibilityNodeInfosByText(text);
            Logger.debug("AccessibilityUtils",
                    "findAccessibilityNodeInfoByText-> nodeInfos.size():" + nodeInfos.size() + ", " + text);
            recycler.track(root);
            if (nodeInfos != null && nodeInfos.size() != 0) {
                target = nodeInfos.remove(0);
                Logger.debug("AccessibilityUtils", "findAccessibilityNodeInfoByText-> target:" + target);
                for (AccessibilityNodeInfo nodeInfo : nodeInfos) {
                    recycler.track(nodeInfo);
                    Logger.debug("AccessibilityUtils", "findAccessibilityNodeInfoByText-> nodeInfo:" + nodeInfo);
                }
            }
        }

        return target;
    }

    /**
     * Texts are tried in list order and the first node found is returned; null if none match or
     * root is null.
     */
    @SuppressLint("NewApi")
    public static AccessibilityNodeInfo findNodeByAnyText(AccessibilityNodeInfo root, List<String> texts, NodeRecycler recycler) {
        AccessibilityNodeInfo target = null;

        if (root != null) {
            for (String text : texts) {
                target = AccessibilityNodeUtils.findNodeByText(root, text, recycler);

                if (target != null) {
                    break;
                }
            }
        }

        return target;
    }

    /**
     * Names that are not found or that resolve to empty text are skipped, so the result can be
     * shorter than the input. If the package context cannot be created, the result is empty. An
     * exception mid-loop keeps the strings added before it.
     */
    public static List<String> resolveStrings(
            Context context,
            List<String> stringResources,
            String packageName
    ) {
        List<String> result = new ArrayList<>();
        Context packageContext = AccessibilityNodeUtils.contextForPackage(context, packageName);

        try {
            if (packageContext != null) {
                Resources resources = packageContext.getResources();
                for (String stringResource : stringResources) {
                    String resolved = AccessibilityNodeUtils.resolveStringResource(
                            resources,
                            stringResource,
                            packageName
                    );

                    if (!TextUtils.isEmpty(resolved)) {
                        result.add(resolved);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * getIdentifier returns 0 when the package has no string with that name, which gives null
     * here.
     */
    private static String resolveStringResource(
            Resources resources,
            String name,
            String packageName
    ) throws Resources.NotFoundException {
        String result = null;
        int id = resources.getIdentifier(name, "string", packageName);
        if (id > 0) {
            result = resources.getString(id);
        }

        return result;
    }

    /**
     * The given context is reused for its own package. Other packages get a context from
     * createPackageContext, and any failure, such as the package not being installed, gives null.
     */
    private static Context contextForPackage(Context context, String packageName) {
        Context result = context;
        if (!context.getPackageName().equals(packageName)) {
            try {
                result = context.createPackageContext(
                        packageName,
                        Context.CONTEXT_IGNORE_SECURITY
                );
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    /**
     * Uses the standard application details action with a "package:" URI when ChannelUtils allows
     * it. Otherwise it opens the settings InstalledAppDetails activity directly, with an extra key
     * that ChannelUtils chooses.
     */
    @SuppressLint("InlinedApi")
    public static void openAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        String extraKey = null;

        if (ChannelUtils.supportsAppDetailsSettings) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packageName));
        } else {

            if (ChannelUtils.usesLegacyPkgExtra) {
                extraKey = "pkg";
            } else {
                extraKey = "com.android.settings.ApplicationPkgName";
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraKey, packageName);
        }
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the details screen out of the back stack and
        // the recents list; NEW_TASK lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Launch failures are printed and swallowed, so the caller gets no sign that the screen
        // did not open.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
