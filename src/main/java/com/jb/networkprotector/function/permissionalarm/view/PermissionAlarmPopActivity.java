/*
 * Shows permission alarm popups as views stacked in a full-screen container, inside an activity
 * started through launch. launch packs the message, optional list, auto-dismiss flag and a mode
 * number into intent extras. handleIntent, run from onCreate and onNewIntent, reads these into
 * fields, and showView and showMergeAlert use those fields to build and add a view. Back presses,
 * container clicks and ToggleState events all act on the last child of the container, and the
 * activity closes once no child is left. A stored show count is loaded on create and written back
 * on destroy.
 */
package com.jb.networkprotector.function.permissionalarm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ViewFinder;
import unnamed.MainThreadSubscriber;
import unnamed.ToggleState;

public class PermissionAlarmPopActivity extends BaseActivity {
    /**
     * Set true by each handleIntent call, even one with no extras, and reset to false only in
     * onDestroy.
     */
    public static boolean active = false;
    public static boolean alarmShown = false;

    private static final String LAUNCH_EXTRA_MESSAGE = "1";
    private static final String LAUNCH_EXTRA_MESSAGE_LIST = "2";
    private static final String LAUNCH_EXTRA_AUTO_DISMISS = "3";
    private static final String LAUNCH_EXTRA_SHOW_TIMES = "4";

    private String message;
    private List<String> messageList;
    private boolean autoDismiss;
    private BasePermissionView mergeView;
    private FrameLayout container;
    private int showTimes;

    /**
     * Uses the application context, so the intent needs FLAG_ACTIVITY_NEW_TASK to start an
     * activity outside an activity context.
     */
    public static void launch(String message, List<String> messageList, boolean autoDismiss, int showTimes) {
        Context context = TheApplication.getAppContext();
        Intent intent = new Intent(context, PermissionAlarmPopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LAUNCH_EXTRA_MESSAGE, message);
        // Only an ArrayList can go into the extras; any other List type is dropped, and the
        // activity then reads a null messageList.
        if (messageList instanceof ArrayList) {
            intent.putStringArrayListExtra(LAUNCH_EXTRA_MESSAGE_LIST, (ArrayList<String>) messageList);
        }
        intent.putExtra(LAUNCH_EXTRA_AUTO_DISMISS, autoDismiss);
        intent.putExtra(LAUNCH_EXTRA_SHOW_TIMES, showTimes);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_alarm);
        container = (FrameLayout) ViewFinder.findView(this, R.id.activity_permission_alarm_root);
        ConfigStore storage = ConfigStore.getInstance(TheApplication.getAppContext());
        // Loaded here and saved in onDestroy under the same key, so the count survives between
        // instances.
        showTimes = storage.getInt("key_permission_dlg_show_times", 0);
        // Must run before the click listener and subscriber are set up, though both depend only on
        // container having been found first.
        handleIntent(getIntent());
        TheApplication.getEventBus().register(eventSubscriber);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click that reaches the container is forwarded as an outside click to the last
                // child only, the same view that back handling targets.
                if (container.getChildCount() > 0) {
                    View topView = container.getChildAt(container.getChildCount() - 1);
                    if (topView != null && topView instanceof BasePermissionView) {
                        ((BasePermissionView)topView).onOutsideClick();
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onHomePressed() {
        super.onHomePressed();
        finish();
    }

    private void handleIntent(Intent intent) {
        active = true;
        if (intent == null) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        message = extras.getString(LAUNCH_EXTRA_MESSAGE);
        messageList = extras.getStringArrayList(LAUNCH_EXTRA_MESSAGE_LIST);
        autoDismiss = extras.getBoolean(LAUNCH_EXTRA_AUTO_DISMISS);
        // 1 shows a single alert, 2 shows (or updates) the merged alert
        switch (extras.getInt(LAUNCH_EXTRA_SHOW_TIMES)) {
            case 1:
                showView(new PermissionAlertView(this));
                break;
            case 2:
                showMergeAlert();
                break;
            default:
                break;
        }
    }

    private BasePermissionView showView(BasePermissionView view) {
        if (view == null) {
            return null;
        }
        // An empty message returns the view without adding it. showMergeAlert then holds a view
        // with no parent, so the next launch builds a fresh merge view.
        if (container == null || TextUtils.isEmpty(message)) {
            return view;
        }
        view.setData(message, messageList);
        if (autoDismiss) {
            view.enableAutoDismiss();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        // Index 0 places each new view before the existing children, so the last child, which
        // back, click and event handling act on, is the earliest view still shown.
        container.addView(view, 0);
        return view;
    }

    public void showMergeAlert() {
        // The merge view is created when none is shown; later launches only refresh its data,
        // and an empty message leaves it unchanged.
        if (mergeView == null || mergeView.getParent() == null) {
            mergeView = showView(new PermissionMergeAlertView(this));
        } else {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            mergeView.setData(message, messageList);
        }
    }

    @Override
    public void onBackPressed() {
        if (container == null || container.getChildCount() <= 0) {
            super.onBackPressed();
            return;
        }
        View topView = container.getChildAt(container.getChildCount() - 1);
        if (topView != null && topView instanceof BasePermissionView) {
            // If the view declines the back press it stays, and the activity remains open.
            if (((BasePermissionView)topView).handleBackPressed()) {
                container.removeView(topView);
            }
        }
        // Once the last view is gone, fall through to the default back handling
        if (container.getChildCount() == 0) {
            // With no children left, this call takes the first branch and reaches the default back
            // handling.
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (container != null) {
            container.removeAllViews();
        }
        // Resetting the static flags here keeps them from reporting an activity that no longer
        // exists.
        active = false;
        alarmShown = false;
        TheApplication.getEventBus().unregister(eventSubscriber);
        ConfigStore storage = ConfigStore.getInstance(TheApplication.getAppContext());
        storage.putInt("key_permission_dlg_show_times", showTimes);
        super.onDestroy();
    }

    private MainThreadSubscriber<ToggleState> eventSubscriber = new MainThreadSubscriber<ToggleState>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ToggleState event) {
            // An enabled toggle closes the whole activity; a disabled one removes only the last
            // view.
            if (event.enabled) {
                finish();
            } else {
                if (container != null && container.getChildCount() > 0) {
                    View topView = container.getChildAt(container.getChildCount() - 1);
                    if (topView != null) {
                        container.removeView(topView);
                    }
                    if (container.getChildCount() == 0) {
                        // Calls the base back handling directly, skipping this class's override
                        // and its per-view handleBackPressed check.
                        PermissionAlarmPopActivity.super.onBackPressed();
                    }
                } else {
                    PermissionAlarmPopActivity.super.onBackPressed();
                }
            }
        }
    };
}
