/*
 * Finds the force-stop and confirm buttons on API 18 and above by trying several lookup strategies
 * in a fixed order and keeping the first node found. Screen detection goes unchanged to an inner
 * AppDetailsHandler, which also does the text matching used as a fallback. The handlers list holds
 * extra finders that run before everything else, each only while its isAvailable returns true.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jb.networkprotector.function.networkoptimization.accessibility.AccessibilityNodeUtils;
import com.jb.networkprotector.function.networkoptimization.accessibility.AccessibilityTargets;
import com.jb.networkprotector.function.networkoptimization.accessibility.NodeRecycler;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CompositeHandler extends BaseHandler {
    private final AppDetailsHandler appDetailsHandler;
    /**
     * Tried in insertion order. The constructor adds only the right-button finder.
     */
    private List<BaseHandler> handlers = new ArrayList<>();

    public CompositeHandler(Context context, NodeRecycler nodeRecycler) {
        super(context, nodeRecycler);
        appDetailsHandler = new AppDetailsHandler(context, nodeRecycler);
        handlers.add(new RightButtonHandler(context, nodeRecycler));
    }

    @Override
    public boolean isDetailsScreen(AccessibilityEvent event) {
        return appDetailsHandler.isDetailsScreen(event);
    }

    @Override
    public boolean isDialogScreen(AccessibilityEvent event) {
        return appDetailsHandler.isDialogScreen(event);
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        // Order of attempts: available handlers from the list, then the known force-stop view ids,
        // then text matching, then the left button inside the control-buttons panel.
        AccessibilityNodeInfo forceStopNode = null;
        for (BaseHandler handler : handlers) {
            // An unavailable handler is skipped without a call, so forceStopNode stays null and
            // the loop moves on. The break stops at the first handler that yields a node.
            if (handler.isAvailable()) {
                forceStopNode = handler.findForceStopNode(root);
            }
            if (forceStopNode != null) {
                break;
            }
        }
        if (forceStopNode == null) {
            forceStopNode = AccessibilityNodeUtils.findNodeByAnyId(root,
                    AccessibilityTargets.forceStopViewIds, nodeRecycler);
        }
        if (forceStopNode == null) {
            forceStopNode = appDetailsHandler.findForceStopNode(root);
        }
        if (forceStopNode == null) {
            // The left_button search is limited to this panel, so a view with the same id
            // elsewhere on screen cannot match.
            AccessibilityNodeInfo panel = AccessibilityNodeUtils.findNodeById(root,
                    "com.android.settings:id/control_buttons_panel", nodeRecycler);

            if (panel != null) {
                forceStopNode = AccessibilityNodeUtils.findNodeById(panel,
                        "com.android.settings:id/left_button", nodeRecycler);
            }
        }
        return forceStopNode;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public AccessibilityNodeInfo findConfirmNode(AccessibilityNodeInfo root) {
        // Matches by view id first and falls back to AppDetailsHandler's text match only when no
        // id matched.
        AccessibilityNodeInfo confirmNode = AccessibilityNodeUtils.findNodeByAnyId(root, AccessibilityTargets.confirmViewIds, nodeRecycler);
        return confirmNode != null ? confirmNode : appDetailsHandler.findConfirmNode(root);
    }
}
