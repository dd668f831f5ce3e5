/*
 * Abstract contract for a boost overlay: show it, register a listener told when it is shown and
 * hidden, and move its progress on when a package is reported stopped.
 */
package com.jb.networkprotector.function.networkoptimization;

public abstract class BoostViewBase {
    /**
     * 展示界面
     */
    public abstract void show();

    public abstract void setListener(BoostViewListener listener);

    /**
     * 同步停止进度状态
     */
    public abstract void onAppStopped(String packageName);

    public interface BoostViewListener {
        void onShown();

        void onHidden();
    }

}
