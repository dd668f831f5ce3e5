package com.jb.networkprotector.function.permissionalarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jb.networkprotector.TheApplication;

import java.util.List;

import unnamed.ClickDebouncer;
import unnamed.ToggleState;

/**
 * Base of the permission alert views: a subclass builds its views in initViews, shows one app's
 * permissions in bind and has a stop button that outside taps and Back fold away first.
 */
public abstract class BasePermissionView extends FrameLayout {

    private static final long AUTO_DISMISS_MS = 5000L;

    /** Swallows repeated taps on the buttons. */
    protected final ClickDebouncer clickDebouncer = new ClickDebouncer();

    public BasePermissionView(Context context) {
        super(context);
        // initViews runs before the subclass's own fields are initialised, so it must not rely on
        // them. Values it stores in fields that have initialisers are overwritten afterwards.
        initViews();
    }

    public BasePermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BasePermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected abstract void initViews();

    protected abstract LinearLayout getAdRootView();

    public abstract void bind(String packageName, List<String> permissions);

    /**
     * Folds the stop button; true when it was already folded.
     */
    public abstract boolean collapseStopButton();

    public abstract void hideStopButton();

    public void setData(String packageName, List<String> permissions) {
        bind(packageName, permissions);
    }

    public void reset() {
        getAdRootView().removeAllViews();
    }

    /**
     * Closes the alert by itself after a while, the way its close button does.
     */
    public void enableAutoDismiss() {
        // Each call posts another timer, and none is ever removed, so calling twice leaves two
        // pending.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view was closed, hidden or removed within the 5 s, the timer does
                // nothing.
                if (getParent() != null && getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                    TheApplication.getEventBus().post(new ToggleState());
                }
            }
        }, AUTO_DISMISS_MS);
    }

    public void onOutsideClick() {
        // The result is ignored: an outside tap only folds the stop button and never closes the
        // alert.
        collapseStopButton();
    }

    /**
     * True when the view may be removed; a shown stop button is folded first.
     */
    public boolean handleBackPressed() {
        // The first Back folds a shown stop button and returns false; only once it is folded does
        // Back let the view go.
        return collapseStopButton();
    }
}
