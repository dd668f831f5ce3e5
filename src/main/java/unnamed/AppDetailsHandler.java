/*
 * Recognizes the settings app-details screen and its confirmation dialog from accessibility
 * events. It finds the force-stop and confirm buttons by matching visible text against candidate
 * strings resolved through the settings package. DefaultNodeFinder uses it alone below API 18, and
 * CompositeHandler uses it for screen detection and as a text-matching fallback.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jb.networkprotector.function.networkoptimization.accessibility.AccessibilityNodeUtils;
import com.jb.networkprotector.function.networkoptimization.accessibility.AccessibilityTargets;
import com.jb.networkprotector.function.networkoptimization.accessibility.NodeRecycler;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppDetailsHandler extends BaseHandler {
    public AppDetailsHandler(Context context, NodeRecycler nodeRecycler) {
        super(context, nodeRecycler);
    }

    @Override
    public boolean isDetailsScreen(AccessibilityEvent event) {
        // Only an event whose class name equals this one activity name counts as the details
        // screen.
        return event.getClassName().equals("com.android.settings.applications.InstalledAppDetailsTop");
    }

    @Override
    public boolean isDialogScreen(AccessibilityEvent event) {
        return AccessibilityTargets.dialogClassNames.contains(event.getClassName());
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        // The candidate texts are resolved against the settings package before matching. When this
        // returns null, CompositeHandler goes on to its panel lookup.
        return AccessibilityNodeUtils.findNodeByAnyText(root,
                AccessibilityNodeUtils.resolveStrings(context,
                        AccessibilityTargets.forceStopTexts,
                        "com.android.settings"), nodeRecycler);
    }

    @Override
    public boolean isAvailable() {
        // Overrides the false default from BaseHandler.
        return true;
    }

    @Override
    public AccessibilityNodeInfo findConfirmNode(AccessibilityNodeInfo root) {
        return AccessibilityNodeUtils.findNodeByAnyText(root,
                AccessibilityNodeUtils.resolveStrings(context,
                        AccessibilityTargets.confirmTexts,
                        "com.android.settings"), nodeRecycler);
    }

}
