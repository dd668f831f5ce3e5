/*
 * Lazily created singleton that drives a SpyScanTask from event-bus events. start registers two
 * subscribers and starts the task, and stop unregisters them and stops it. A connectivity event of
 * type 3 cancels the current pass and runs one new pass, any other type pauses the task, and an
 * immediate-scan event runs one pass. Two skip flags let a single event of each kind be ignored.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpyScanManager
{
    private static SpyScanManager instance;

    private ScanTask scanTask;

    /**
     * registerSubscribers clears this before registering, so after start the first type-3 event is
     * handled.
     */
    private boolean skipNextConnectivity = true;

    /**
     * Set by start so the first immediate-scan event afterwards is ignored, for example the one
     * VendorDatabase posts if it arrives first.
     */
    private boolean skipNextScan = false;

    private final String tag = "SpyScanManager";

    /*
     * 网络连接状态变化通知
     */
    private EventSubscriber<ConnectivityChangeEvent> connectivitySubscriber = new EventSubscriber<ConnectivityChangeEvent>()
    {
        // Despite its name, this runs on a background thread because of the BACKGROUND thread
        // mode.
        @Override
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEventMainThread(ConnectivityChangeEvent event)
        {
            switch (event.getType())
            {
                case 3:
                    Logger.debug(tag, "ConnectivityChangeEvent");
                    if (scanTask != null)
                    {
                        if (skipNextConnectivity)
                        {
                            skipNextConnectivity = false;
                        }
                        else
                        {
                            // The current pass is cancelled before runOnce starts a new one.
                            scanTask.cancelCurrent();
                            Logger.debug(tag, "dealASingleTask");
                            scanTask.runOnce();
                        }
                    }
                    break;

                default:
                    // Every event type other than 3 pauses the task rather than stopping it.
                    if (scanTask != null)
                    {
                        scanTask.pause();
                    }
                    break;
            }
        }
    };

    /*
     * APP内部主动请求扫描一次
     */
    private EventSubscriber<ImmediateScanEvent> immediateSubscriber = new EventSubscriber<ImmediateScanEvent>()
    {
        @Override
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void onEventMainThread(ImmediateScanEvent event)
        {
            if (scanTask != null)
            {
                Logger.debug(tag, "ImmediatelyScanEvent");
                if (skipNextScan)
                {
                    skipNextScan = false;
                }
                else
                {
                    Logger.debug(tag, "dealASingleTask");
                    scanTask.runOnce();
                }
            }
        }
    };

    private SpyScanManager()
    {
        scanTask = new SpyScanTask();
    }

    public static SpyScanManager getInstance()
    {
        if (null == instance)
        {
            // Not synchronized; the first caller creates the instance.
            instance = new SpyScanManager();
        }
        return instance;
    }

    public void start()
    {
        // Set before registering, so an immediate-scan event delivered right after registration is
        // already skipped.
        skipNextScan = true;
        registerSubscribers();
        if (scanTask != null)
        {
            scanTask.start();
        }
    }

    public void stop()
    {
        // Unsubscribing first keeps events from starting passes while the task is stopping.
        unregisterSubscribers();
        if (scanTask != null)
        {
            scanTask.stop();
        }
    }

    private void registerSubscribers()
    {
        skipNextConnectivity = false;
        // EventBus throws when an object is registered twice, so each subscriber is checked first
        // and repeated start calls do not fail.
        if (!TheApplication.getEventBus().isRegistered(connectivitySubscriber))
        {
            TheApplication.getEventBus().register(connectivitySubscriber);
        }
        if (!TheApplication.getEventBus().isRegistered(immediateSubscriber))
        {
            TheApplication.getEventBus().register(immediateSubscriber);
        }
    }

    private void unregisterSubscribers()
    {
        if (TheApplication.getEventBus().isRegistered(connectivitySubscriber))
        {
            TheApplication.getEventBus().unregister(connectivitySubscriber);
        }
        if (TheApplication.getEventBus().isRegistered(immediateSubscriber))
        {
            TheApplication.getEventBus().unregister(immediateSubscriber);
        }
    }

}
