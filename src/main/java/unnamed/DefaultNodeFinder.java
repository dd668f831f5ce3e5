/*
 * Chooses one finder at construction from the platform level and forwards each NodeFinder call to
 * it unchanged. From API 18 it uses CompositeHandler with its id-based lookups, and below that
 * only the text-matching AppDetailsHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jb.networkprotector.function.networkoptimization.accessibility.NodeRecycler;

public class DefaultNodeFinder implements NodeFinder {
    private final NodeRecycler nodeRecycler;
    private final NodeFinder finder;

    public DefaultNodeFinder(Context context, NodeRecycler nodeRecycler) {
        this.nodeRecycler = nodeRecycler;
        // The choice is fixed for the object's lifetime. Below level 18, nodes are found by text
        // alone.
        if (Build.VERSION.SDK_INT >= 18) {
            finder = new CompositeHandler(context, this.nodeRecycler);
        } else {
            finder = new AppDetailsHandler(context, this.nodeRecycler);
        }
    }

    @Override
    public boolean isDetailsScreen(AccessibilityEvent event) {
        return finder.isDetailsScreen(event);
    }

    @Override
    public boolean isDialogScreen(AccessibilityEvent event) {
        return finder.isDialogScreen(event);
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        return finder.findForceStopNode(root);
    }

    @Override
    public AccessibilityNodeInfo findConfirmNode(AccessibilityNodeInfo root) {
        return finder.findConfirmNode(root);
    }
}
