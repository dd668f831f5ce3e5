/*
 * Manages one inflated layout as an overlay window: show adds it at the top centre of the screen
 * and dismiss removes it, with a showing flag tracking the state. Both calls are guarded, so a
 * repeated show or dismiss does nothing. Subclasses pass a layout resource to the constructor and
 * fetch children through findView.
 */
package com.jb.networkprotector.function.permission.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import unnamed.ViewFinder;

public abstract class BaseFloatView {

    private View contentView;
    private WindowManager windowManager;
    private boolean showing = false;

    public BaseFloatView(Context context, int res) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated without a parent, so the window LayoutParams given in show decide its size.
        contentView = LayoutInflater.from(context).inflate(res, null);
    }

    protected void show() {
        // Guards against adding the same view twice, which the window manager rejects with an
        // exception.
        if (showing) return;
        if (contentView == null || windowManager == null) return;
        // Full width, own height, toast window type; not focusable and not touch-modal, so touches
        // outside the view and key input go to what lies below.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mParams.alpha = 1.0f;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        windowManager.addView(contentView, mParams);
        showing = true;
    }

    protected void dismiss() {
        // Skips when not attached, since removeView on a view the window manager does not hold
        // would throw.
        if (!showing || contentView == null || contentView.getParent() == null || windowManager == null)
            return;

        windowManager.removeView(contentView);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    protected View findView(int id) {
        if (contentView != null) {
            // Throws instead of returning null, so subclass constructors fail at once if inflation
            // gave nothing.
            return ViewFinder.find(contentView, id);
        } else {
            throw new NullPointerException("mContentView == null!");
        }
    }


}
