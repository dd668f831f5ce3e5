/*
 * Runs one force-stop pass for a single app through the system settings screens, as a state
 * machine driven by accessibility events. A command-1 intent reaches startTask, which opens the
 * app's details page and arms a 6-second timeout. Each window-state change then moves taskState
 * forward: click the force-stop node, click the confirm node in the dialog, then poll every 100 ms
 * until the app reports stopped or a 3-second wait runs out. After every event and every timer
 * run, checkTaskFinish2 turns DONE or FAILED back into IDLE, cancels timers that no longer apply
 * and calls stop() or start(). Both ask the outer service to schedule the next app, at most once
 * per task because of backPerformed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.networkprotector.function.networkoptimization.accessibility.AccessibilityNodeUtils;
import com.jb.networkprotector.function.networkoptimization.accessibility.BoostAccessibilityService;
import com.jb.networkprotector.function.networkoptimization.accessibility.BoostStrategy;
import com.jb.networkprotector.function.networkoptimization.accessibility.NodeRecycler;

/**
 * 任务中包含多条指令。多条指令组成一个任务完成对一个应用程序的加速。
 * 即[进入应用详情页] -> [点击强制停止] -> [确认停止]
 */
@SuppressLint("NewApi")
public class AppBoostAccessibilityService extends BoostStrategy {
    /**
     * The normal path is START, FORCE_STOP_CLICKED, CONFIRM_FORCE_STOP_OK_CLICKED, WAIT_APP_STOP,
     * then DONE; any step can end in DONE or FAILED, and checkTaskFinish2 resets both to IDLE.
     */
    private static final int TASK_STATE_IDLE = 0;
    private static final int TASK_STATE_START = 1;
    private static final int TASK_STATE_FORCE_STOP_CLICKED = 2;
    private static final int TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED = 3;
    private static final int TASK_STATE_WAIT_APP_STOP = 4;
    private static final int TASK_STATE_DONE = 5;
    private static final int TASK_STATE_FAILED = -1;

    /**
     * Read and written by the event path and by all three handler runnables; every transition goes
     * through this one field.
     */
    private int taskState = TASK_STATE_IDLE;

    /**
     * Set only by initNodeFinder; handleWindowStateChanged dereferences it, so initNodeFinder must
     * run before the first window event arrives.
     */
    private NodeFinder nodeFinder;
    /**
     * Makes performBack schedule the next app at most once per task; startTask clears it.
     */
    private boolean backPerformed;

    public AppBoostAccessibilityService(NodeRecycler nodeRecycler, Context context) {
        super(nodeRecycler, context);
    }



    /**
     * 启动应用加速任务，跳转到应用详情页
     */
    private void startTask(String appPackageName) {
        // Stored before the details page opens, because the timeout and stop-check runnables read
        // packageName later.
        this.packageName = appPackageName;
        taskState = TASK_STATE_START;
        backPerformed = false;
        Logger.d("BoostTask", "TASK_STATE_START>>>>>>>>>" + packageName);
        // Results come back as TYPE_WINDOW_STATE_CHANGED events, which handleWindowStateChanged
        // consumes according to taskState.
        AccessibilityNodeUtils.openAppDetails(context, packageName);
        //6秒后超时停止该任务
        handler.postDelayed(taskTimeoutTask, 6 * 1000);
    }

    public void initNodeFinder() {
        Logger.d("BoostTask", "onServiceConnected");
        nodeFinder = new DefaultNodeFinder(context, recycler);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes move the state machine; every other event type goes straight
        // to the cleanup below.
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                handleWindowStateChanged(event);
                break;
        }
        // Nodes tracked while handling the event are released first, then checkTaskFinish2 acts at
        // once on any DONE or FAILED set by this event.
        recycler.recycleAll();
        checkTaskFinish2();
    }

    @Override
    public void onIntent(Intent intent) {
        if (intent != null) {
            // Command 1 starts a boost for the package in the intent; a missing command extra
            // reads as 0 and does nothing.
            switch (intent.getIntExtra("extra_key_command", 0)) {
                case 1:
                    packageName = intent.getStringExtra("extra_app_package_name");
                    Logger.d("BoostTask", "onStartCommand: COMMAND_BOOST_APP -> " + packageName);
                    startTask(packageName);
                    break;
            }
        }
    }

    @Override
    public void onUnbind(Intent intent) {
        Logger.d("BoostTask", "onUnbind");
    }

    private void handleWindowStateChanged(AccessibilityEvent event) {
        // Recomputed on every window change; the START, CONFIRM and WAIT branches only act while
        // the details screen is showing.
        running = nodeFinder.isDetailsScreen(event);
        Logger.d("BoostTask", "handleAccessibilityWindowStateChanged()->mTaskState:" + taskState);

        switch (taskState) {
            case TASK_STATE_IDLE: {
                Logger.d("BoostTask", "状态空闲");
            }
            break;
            case TASK_STATE_START: {
                if (running) {
                    AccessibilityNodeInfo btForceStop = nodeFinder.findForceStopNode(event.getSource());
                    if (btForceStop != null) {
                        // A disabled or non-clickable button ends the task as DONE rather than
                        // FAILED, so checkTaskFinish2 calls stop() instead of start().
                        if (btForceStop.isEnabled() && btForceStop.isClickable()) {
                            if (btForceStop.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                Logger.d("BoostTask", "应用详情页，点击强制停止[TASK_STATE_FORCE_STOP_CLICKED]");
                                taskState = TASK_STATE_FORCE_STOP_CLICKED;
                            } else {
                                Logger.d("BoostTask", "error: can't perform click action on Force Button.");
                                taskState = TASK_STATE_DONE;
                            }
                        } else {
                            Logger.d("BoostTask", "[不可点击，任务已完成]");
                            taskState = TASK_STATE_DONE;
                        }
                        // Tracked so the recycleAll call at the end of onAccessibilityEvent
                        // releases it.
                        recycler.track(btForceStop);
                    } else {
                        Logger.d("BoostTask", "error: can't find Force Button.");
                        taskState = TASK_STATE_DONE;
                    }
                } else {
                    Logger.d("BoostTask", "error: InstalledAppDetails page not exist?");
                    taskState = TASK_STATE_DONE;
                }
            }
            break;
            case TASK_STATE_FORCE_STOP_CLICKED: {
                // In this state the next window change must be the confirm dialog; any other
                // screen fails the task at once.
                if (nodeFinder.isDialogScreen(event)) {
                    AccessibilityNodeInfo btAlertOk = nodeFinder.findConfirmNode(event.getSource());
                    if (btAlertOk != null) {
                        if (btAlertOk.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                            Logger.d("BoostTask", "弹出提示框，点击确认[TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED]");
                            taskState = TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED;
                        } else {
                            Logger.d("BoostTask", "error: can't perform click action on Force Stop Alert OK Button.");
                            taskState = TASK_STATE_FAILED;
                        }
                        recycler.track(btAlertOk);
                    } else {
                        Logger.d("BoostTask", "error: can't find Alert OK Button.");
                        taskState = TASK_STATE_FAILED;
                    }
                } else {
                    Logger.d("BoostTask", "error: Force Stop Alert not exist?");
                    taskState = TASK_STATE_FAILED;
                }
            }
            break;

            case TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED: {
                // If the window is not the details page, the state is left as it is and the
                // 6-second task timeout eventually fails it.
                if (running) {
                    Logger.d("BoostTask", "[TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED]");
                    // Moves to WAIT_APP_STOP and arms the timers; because startWaitAppStop checks
                    // for the confirm state, this happens only once.
                    startWaitAppStop();

                    waitForAppStop(event);
                }
            }
            break;
            case TASK_STATE_WAIT_APP_STOP: {
                Logger.d("BoostTask", "[TASK_STATE_WAIT_APP_STOP]");
                if (running) {
                    waitForAppStop(event);
                }
            }
            break;
        }
    }

    private void waitForAppStop(AccessibilityEvent event) {
    }

    private void startWaitAppStop() {
        Logger.d("BoostTask", "[TASK_STATE_WAIT_APP_STOP]");
        if (taskState == TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED) {
            // Two timers start together: a 3-second cap and a 100 ms poll. For example, if the app
            // stops after 250 ms, the third poll, at about 300 ms, sets DONE.
            taskState = TASK_STATE_WAIT_APP_STOP;
            //等待3秒钟，检查是否STOP
            handler.postDelayed(appStopTimeoutTask, 3 * 1000);
            handler.postDelayed(appStopCheckTask, 100);
        }
    }

    /**
     * Runs after every accessibility event and at the end of every timer runnable, so DONE and
     * FAILED are cleared whichever path set them.
     */
    private void checkTaskFinish2() {
        Logger.d("BoostTask", "checkTaskFinish()" + taskState);
        switch (taskState) {
            case AppBoostAccessibilityService.TASK_STATE_FAILED:
                // IDLE is set before start() or stop() runs, so a later call here finds nothing
                // left to finish.
                taskState = TASK_STATE_IDLE;
                // FAILED passes false to scheduleNextApp through start(), and DONE passes true
                // through stop(); backPerformed limits either one to a single call per task.
                start();
                Logger.d("BoostTask", "任务失败，checkTaskFinish(): TASK_STATE_FAILED");
                break;
            case AppBoostAccessibilityService.TASK_STATE_DONE:
                taskState = TASK_STATE_IDLE;
                Logger.d("BoostTask", "任务完成checkTaskFinish(): TASK_STATE_DONE");
                stop();
                break;
        }

        //取消定时任务
        if (taskState != TASK_STATE_WAIT_APP_STOP) {
            // Once the task has left WAIT_APP_STOP, including the reset to IDLE above, the poll
            // and its 3-second cap are removed so neither fires for a finished task.
            handler.removeCallbacks(appStopTimeoutTask);
            handler.removeCallbacks(appStopCheckTask);
        }
        //超时检查
        if (taskState == TASK_STATE_IDLE) {
            // The 6-second task timeout is removed only on IDLE, so it stays armed through every
            // active state.
            handler.removeCallbacks(taskTimeoutTask);
        }

    }

    @Override
    protected void start() {
        performBack(false);
    }

    @Override
    protected void stop() {
        performBack(true);
    }

    /**
     * The check and set of backPerformed happen under one lock on this, so a second call in the
     * same task finds true and does nothing.
     */
    private void performBack(boolean isAppStop) {
        synchronized (this) {
            if (!backPerformed) {
                backPerformed = true;

                Logger.d("BoostTask", "startPerformBack");
                BoostAccessibilityService.scheduleNextApp(context, isAppStop);
            }
        }
    }

    /**
     * Sends command 1 with the package name, which onIntent turns into startTask.
     */
    public static void startBoost(Context context, String packageName) {
        Intent intent = BoostAccessibilityService.createCommandIntent(context, 1);
        intent.putExtra("extra_app_package_name", packageName);
        context.startService(intent);
    }

    /**
     * Sends command 3 with no package name.
     */
    public static void cancelBoost(Context context) {
        Intent intent = BoostAccessibilityService.createCommandIntent(context, 3);
        context.startService(intent);
    }



    /**
     * Fires 3 seconds after the wait starts; it fails the task only if it is still waiting,
     * otherwise it just runs the cleanup.
     */
    private final Runnable appStopTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (taskState == AppBoostAccessibilityService.TASK_STATE_WAIT_APP_STOP) {
                Logger.d("BoostTask", "## WAIT_APP_STOP_TIME_OUT >>>>>>>>>>> " + packageName);
                taskState = TASK_STATE_FAILED;
            }

            checkTaskFinish2();
        }
    };

    /**
     * Fires 6 seconds after startTask; any active state from START to WAIT_APP_STOP becomes
     * FAILED, and IDLE, DONE and FAILED are left as they are.
     */
    private final Runnable taskTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (taskState != TASK_STATE_IDLE && taskState != TASK_STATE_DONE && taskState != TASK_STATE_FAILED) {
                Logger.d("BoostTask", "## TASK_TIME_OUT >>>>>>>>>>> " + packageName);
                taskState = TASK_STATE_FAILED;
            }

            checkTaskFinish2();
        }
    };

    /**
     * Polls AppUtils.isAppStop while waiting and sets DONE as soon as it reports true.
     */
    private final Runnable appStopCheckTask = new Runnable() {
        @Override
        public void run() {
            if (taskState == AppBoostAccessibilityService.TASK_STATE_WAIT_APP_STOP) {
                boolean isStop = AppUtils.isAppStop(context.getApplicationContext(), packageName);

                if (isStop) {
                    taskState = TASK_STATE_DONE;
                }

                Logger.d("BoostTask", "## mScheduleCheckAppStop >>>>> " + packageName + " isStop " + isStop);
            }
            // The state is checked again after the poll, so a stopped app stops the reposting
            // within the same tick.
            if (taskState == TASK_STATE_WAIT_APP_STOP) {
                handler.postDelayed(this, 100);
            }

            // Cleans up on each tick, so DONE leads to stop() without waiting for another
            // accessibility event.
            checkTaskFinish2();
        }
    };
}
