package com.jb.networkprotector.common.ui.splview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen panel: the first child fills the layout, the second child is a panel that shows
 * panelHeight pixels at the bottom when collapsed and slides up over the first child when it is
 * dragged by its drag view. The scrollable view keeps its own scrolling while the panel is expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {EXPANDED, COLLAPSED, DRAGGING}

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final ViewDragHelper dragHelper;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private int panelHeight;
    private View dragView;
    private View scrollableView;
    /**
     * When true the first child ends panelHeight above the bottom, so the collapsed panel does not
     * cover it.
     */
    private boolean clipPanel = true;
    /**
     * 0 when collapsed, 1 when expanded.
     */
    private float slideOffset;
    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1 keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setDragView(View view) {
        dragView = view;
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void setClipPanel(boolean clip) {
        clipPanel = clip;
        // When false the first child is measured to full height and runs under the panel.
        setClipChildren(clip);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    private View panel() {
        return getChildAt(1);
    }

    /** Pixels the panel can travel between collapsed and expanded. */
    private int slideRange() {
        // Never negative: height 800 and panelHeight 120 give 680.
        return Math.max(0, getMeasuredHeight() - panelHeight);
    }

    private int panelTop(float offset) {
        // With height 800 and panelHeight 120: offset 0 gives 680, offset 1 gives 0, the top of
        // the layout.
        return getMeasuredHeight() - panelHeight - (int) (offset * slideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // The panel is measured at full height, so when expanded it covers the whole layout.
            int childHeight = i == 0 ? height - (clipPanel ? panelHeight : 0) : height;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        if (main != null) {
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            // Placed from slideOffset, so a relayout keeps the panel where it was dragged.
            int top = panelTop(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private boolean isUnder(View view, MotionEvent ev) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Moves the event from this layout's coordinates by its on-screen position before testing
        // against the view's visible rect.
        return rect.contains((int) ev.getX() + location[0], (int) ev.getY() + location[1]);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (panel() == null) {
            return false;
        }
        // While expanded, a scrollable view that can still scroll up keeps the gesture.
        if (state == PanelState.EXPANDED && isUnder(scrollableView, ev)
                && scrollableView.canScrollVertically(-1)) {
            // Drops any drag the helper began, so scrolling the child does not also move the
            // panel.
            dragHelper.cancel();
            return false;
        }
        // A down outside both the drag view, or the panel when none is set, and the scrollable
        // view starts no drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isUnder(dragView != null ? dragView : panel(), ev)
                && !isUnder(scrollableView, ev)) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Always consumes, so the helper sees the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Keeps redrawing while the helper settles the panel after release.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setState(PanelState newState) {
        // A repeated state is not reported.
        if (newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        // Each listener gets the state left and the state entered.
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(panel(), previous, newState);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A drag that starts on the drag view moves the panel.
            if (child == dragView && child != panel()) {
                dragHelper.captureChildView(panel(), pointerId);
                return false;
            }
            return child == panel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the expanded top panelTop(1f) and the collapsed top
            // panelTop(0f).
            return Math.max(panelTop(1f), Math.min(top, panelTop(0f)));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return slideRange();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Pixels back to offset: top 340 in a range of 680 gives (680 - 340) / 680 = 0.5; a
            // zero range gives 0.
            slideOffset = slideRange() == 0 ? 0 : (float) (panelTop(0f) - top) / slideRange();
            for (PanelSlideListener listener : listeners) {
                listener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling expands and a downward one collapses; with no velocity the nearer
            // end wins, and exactly half collapses.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(0, panelTop(expand ? 1f : 0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setState(PanelState.DRAGGING);
            } else if (dragState == ViewDragHelper.STATE_IDLE) {
                // Only a fully expanded panel is EXPANDED; any other resting offset reports
                // COLLAPSED.
                setState(slideOffset >= 1f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            }
        }
    }
}
