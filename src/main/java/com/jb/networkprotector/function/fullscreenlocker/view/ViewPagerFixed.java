package com.jb.networkprotector.function.fullscreenlocker.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The locker's pager. It ignores the touch errors ViewPager throws on multi-touch, and in
 * handleAdScroll mode leaves touches that start on the ad view to the ad.
 */
public class ViewPagerFixed extends ViewPager {

    public enum ScrollMode {
        normal, handleAdScroll
    }

    private ScrollMode scrollMode = ScrollMode.normal;
    private View clickableView;
    private final Rect rect = new Rect();

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickableView(View clickableView) {
        this.clickableView = clickableView;
    }

    public void setScrollMode(ScrollMode scrollMode) {
        this.scrollMode = scrollMode;
    }

    /**
     * Drops the ad view reference and goes back to normal paging.
     */
    public void release() {
        clickableView = null;
        scrollMode = ScrollMode.normal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves a gesture that starts inside the ad's
        // visible area to the ad, so the pager doesn't page. An ad that isn't visible doesn't
        // block paging.
        if (scrollMode == ScrollMode.handleAdScroll && clickableView != null
                && clickableView.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
