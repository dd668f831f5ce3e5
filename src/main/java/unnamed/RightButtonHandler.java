/*
 * Device-specific force-stop finder that looks for the settings right_button by view id. It is
 * available only when the device model equals the one string checked, and it never claims a screen
 * or returns a confirm node.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jb.networkprotector.function.networkoptimization.accessibility.AccessibilityNodeUtils;
import com.jb.networkprotector.function.networkoptimization.accessibility.NodeRecycler;

public class RightButtonHandler extends BaseHandler {
    public RightButtonHandler(Context context, NodeRecycler nodeRecycler) {
        super(context, nodeRecycler);
    }

    @Override
    public boolean isDetailsScreen(AccessibilityEvent event) {
        return false;
    }

    @Override
    public boolean isDialogScreen(AccessibilityEvent event) {
        return false;
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        return AccessibilityNodeUtils.findNodeById(root, "com.android.settings:id/right_button", nodeRecycler);
    }

    @Override
    public boolean isAvailable() {
        return isMx4Device();
    }

    private boolean isMx4Device() {
        // Exact, case-sensitive comparison with the constant first, so a null model gives false.
        return "MX4".equals(Build.MODEL);
    }

    @Override
    public AccessibilityNodeInfo findConfirmNode(AccessibilityNodeInfo root) {
        return null;
    }
}
