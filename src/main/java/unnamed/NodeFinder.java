package unnamed;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Locates the Settings screens and buttons used to force-stop an app through accessibility events.
 */
public interface NodeFinder {
    /**
     * Find accessibility node that indicates force stop button.
     *
     * @param root given node used to find target node.
     *
     * @return force stop button node in a given node.
     */
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root);

    /**
     * Indicates whether specified screen is a target screen.
     *
     * @param event which is obtained from {@link android.accessibilityservice.AccessibilityService#onAccessibilityEvent(AccessibilityEvent)}
     * @return true if current screen is target screen.
     */
    public boolean isDetailsScreen(AccessibilityEvent event);

    /**
     * Find accessibility node that indicates user confirms the force stop operation.
     *
     * @param root given node used to find target node.
     *
     * @return confirm button node in a given node.
     */
    public AccessibilityNodeInfo findConfirmNode(AccessibilityNodeInfo root);

    /**
     * Indicates whether specified screen is a target dialog screen.
     *
     * @param event which is obtained from {@link android.accessibilityservice.AccessibilityService#onAccessibilityEvent(AccessibilityEvent)}
     * @return true if current dialog screen is target dialog screen.
     */
    public boolean isDialogScreen(AccessibilityEvent event);
}
