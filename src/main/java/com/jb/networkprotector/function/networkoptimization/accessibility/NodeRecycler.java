/*
 * Collects accessibility nodes to release later and recycles them all in one call.
 */
package com.jb.networkprotector.function.networkoptimization.accessibility;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;
import java.util.Map;

public class NodeRecycler {

    /**
     * Keyed by the node itself, so tracking the same node twice keeps one entry and it is recycled
     * once.
     */
    private final Map<AccessibilityNodeInfo, AccessibilityNodeInfo> pendingNodes = new HashMap<>();

    public void track(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo != null) {
            pendingNodes.put(nodeInfo, nodeInfo);
        }
    }
    
    /**
     * Recycles first and then clears; the released nodes go back to the framework pool and should
     * not be used afterwards.
     */
    public void recycleAll() {
        recycleNodes(pendingNodes);
        pendingNodes.clear();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void recycleNodes(Map<AccessibilityNodeInfo, AccessibilityNodeInfo> map) {
        if (map != null && map.size() != 0) {
            for (Map.Entry<AccessibilityNodeInfo, AccessibilityNodeInfo> entry : map.entrySet()) {
                AccessibilityNodeInfo node = entry.getValue();
                node.recycle();
            }
        }
    }
}
