/*
 * Accessibility service that passes events and start intents to a BoostDispatcher and performs the
 * global back action. All state is static so the static helpers can reach what the connected
 * instance sets up: onServiceConnected creates the dispatcher and the handler, and a mode stored
 * earlier carries over to the new dispatcher. scheduleNextApp sends a back command, waits, and
 * then checks the top task. While settings is still on top it retries a limited number of times;
 * after that it resets and calls the NextAppCallback.
 */
package com.jb.networkprotector.function.networkoptimization.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import java.util.List;

import unnamed.AppBoostAccessibilityService;
import unnamed.AppUtils2;
import unnamed.Logger;

@SuppressLint("NewApi")
public class BoostAccessibilityService extends AccessibilityService {
    private static boolean backPending = false;

    private static Handler handler;
    private static boolean retryFlag;
    /**
     * Back commands sent for the current app; reset to 0 only when moving on to the next app.
     */
    private static int recycleCount;
    private static NextAppCallback nextCallback;

    private static BoostDispatcher dispatcher = null;

    public static final int DISPATCHER_MODE_APP_BOOST = 1;

    /**
     * Stored statically so a setMode made before connection still applies to the dispatcher built
     * in onServiceConnected.
     */
    private static int mode = 0;

    /**
     * 1500 ms normally, 2500 ms after settings was seen on top, and back to 1500 ms when moving
     * on.
     */
    private static long delay = 1500;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        Logger.debug("liueg", "onServiceConnected");

        NodeRecycler recycler = new NodeRecycler();
        // Each connection builds a fresh dispatcher with its own recycler.
        dispatcher = new BoostDispatcher(recycler, this, mode);
        if (backPending) {
            goBack();
        }

        // scheduleNextApp posts to this handler, so it can only run after the service has
        // connected.
        handler = new Handler();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Logger.debug("liueg", "onAccessibilityEvent:  type:"+event.getEventType() + " " + event.toString());
        // While backPending is set, every event triggers back and nothing is dispatched.
        if (backPending) {
            Logger.debug("liueg", "performGlobalActionBack();");
            goBack();
        } else if (dispatcher != null) {
            dispatcher.dispatchEvent(event);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int command = intent.getIntExtra(
                    "extra_key_command",
                    0
            );

            // 65535 is the back command that scheduleNextApp sends; any other value goes to the
            // dispatcher. The intent is null on a system restart and is then ignored.
            if (command == 65535) {
                Logger.debug("liueg", "performGlobalActionBack()");
                goBack();
            } else if (dispatcher != null) {
                Logger.debug("liueg", "开启服务()");
                dispatcher.dispatchIntent(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onInterrupt() {
        Logger.debug("liueg", "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // dispatcher.unbind clears its strategy and worker, so events and intents reach nothing
        // until a new connection builds a new dispatcher.
        if (dispatcher != null) {
            dispatcher.unbind(intent);
        }

        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void goBack() {
        runGlobalAction(GLOBAL_ACTION_BACK);
    }

    /**
     * 执行系统全局操作（如返回上一个界面）
     */
    private void runGlobalAction(final int action) {
        Logger.debug("liueg", "执行模拟系统返回");
        // performGlobalAction exists only from API 16; on older systems the NoSuchMethodError
        // shows a toast instead of crashing.
        try {
            performGlobalAction(action);
        } catch (NoSuchMethodError e) {
            Toast.makeText(this, AppUtils2.getString(R.string.some_thins_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent createCommandIntent(Context context, int command) {
        Intent intent = new Intent(context, BoostAccessibilityService.class);
        intent.putExtra("extra_key_command", command);
        return intent;
    }

    /**
     * The mode is set first so the dispatcher routes to the app-boost worker.
     */
    public static void backAndLaunchApp(Context context, String packageName) {
        setMode(DISPATCHER_MODE_APP_BOOST);
        AppBoostAccessibilityService.startBoost(context, packageName);
    }

    public static void backAndResume(Context context) {
        setMode(DISPATCHER_MODE_APP_BOOST);
        AppBoostAccessibilityService.cancelBoost(context);
    }

    /**
     * Updates both the stored mode and the live dispatcher, if there is one.
     */
    public static void setMode(int newMode) {
        mode = newMode;

        if (dispatcher != null) {
            dispatcher.setMode(newMode);
        }
    }

    /**
     * Each call sends back and checks the top task after the current delay. Trace: call 1 makes
     * the count 1 and waits 1500 ms; if settings is still the base activity, delay becomes 2500
     * and call 2 makes the count 2, and so on. At count 4 the retries stop even if settings is on
     * top, the count resets, and onNextApp runs. No callback means no reset. A null or empty task
     * list runs neither branch.
     */
    public static void scheduleNextApp(final Context context, boolean retry) {
        retryFlag = retry;
        context.startService(
                BoostAccessibilityService.createCommandIntent(
                        context,
                        65535
                )
        );


        recycleCount++;

        Logger.debug("liueg", "mRecycleCount" + recycleCount);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) TheApplication.getAppContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

                if (tasks != null && !tasks.isEmpty()) {
                    ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
                    if ("com.android.settings".equals(taskInfo.baseActivity.getPackageName()) && recycleCount < 4) {
                        Logger.debug("liueg", "setting页面");
                        delay = 2500;
                        BoostAccessibilityService.scheduleNextApp(context, retryFlag);
                    } else {
                        if (nextCallback != null) {
                            Logger.debug("liueg", "执行下一个app");
                            recycleCount = 0;
                            delay = 1500;
                            nextCallback.onNextApp();
                        }
                    }
                }
            }
        }, delay);
    }

    public static void setNextCallback(NextAppCallback callBack) {
        nextCallback = callBack;
    }

    /**
     * After this, scheduleNextApp stops retrying but does not move on.
     */
    public static void clearNextCallback() {
        nextCallback = null;
    }
}
