/*
 * Runs a fixed four-step Wi‑Fi security check (DNS, ARP, SSL, then encryption) as a timed state
 * machine on the host's Handler. Results arrive as FlagRecord events on the app event bus and only
 * overwrite latest-value fields. Each step waits 1 or 1.5 seconds, then copies its latest value
 * into the result, tells the view, and either moves on or ends. An SSL failure or an unsecured
 * network ends the run as unsafe, a secured network calls showAllPassedResult, and stopEarly cuts
 * the run short. start begins the steps and release tears everything down.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkprotector.TheApplication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSecurityTestController implements WifiScanContract.ScanController
{
    /**
     * Receives FlagRecord events on the main thread: countA picks the check (1 DNS, 2 ARP, 3 SSL,
     * 4 encryption), flag carries its outcome, and for kind 4 countB carries the encryption type.
     */
    private MainThreadSubscriber<FlagRecord> eventListener;

    private WifiScanContract.ScanView view;
    private WifiScanContract.WifiScanHost dependencies;
    /**
     * These are the results shown and reported for each check; each changes only when that check's
     * wait ends.
     */
    private boolean dnsPassed;
    private boolean arpPassed;
    private boolean sslPassed;
    private boolean encrypted;
    private int encryptionType;
    /**
     * These hold the latest outcomes from the event bus and may change at any time. Each is read
     * only when its step finishes, so an event arriving after that has no effect on the shown
     * result.
     */
    private boolean dnsOk;
    private boolean arpOk;
    private boolean sslOk;
    /**
     * Step in progress: 0 before start or after release, 1 DNS, 2 ARP, 3 SSL, 4 encryption; after
     * a secured result it stays 4.
     */
    private int currentStep;
    private Handler handler;
    private WifiInfo wifiInfo;

    /**
     * The encryption type captured when the encryption step finishes, so reportAndFinish reports
     * the value that was judged.
     */
    private int lastEncryptionType;
    /**
     * Set once a result has been sent or the run has ended as unsafe, so that stopEarly does not
     * report a second time.
     */
    private boolean reported;

    public WifiSecurityTestController()
    {
        currentStep = 0;
        // The default type 1 is not among the secured types 2, 3 and 4, so if no encryption event
        // arrives the network is judged unsecured.
        encryptionType = 1;
        // If no event arrives for a check, its outcome counts as passed.
        dnsOk = true;
        arpOk = true;
        sslOk = true;
        // A check that has not run yet counts as passed too, so an early stop saves no failure
        // for it.
        dnsPassed = true;
        arpPassed = true;
        sslPassed = true;

        eventListener = new MainThreadSubscriber<FlagRecord>()
        {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEventMainThread(FlagRecord event)
            {
                // Kinds other than 1 to 4 are ignored.
                switch (event.countA)
                {
                    case 1:
                        dnsOk = event.flag;
                        Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_DNS]:" + event.flag);
                        break;
                    case 2:
                        arpOk = event.flag;
                        Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_ARP]:" + event.flag);
                        break;
                    case 3:
                        sslOk = event.flag;
                        Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_SSL]:" + event.flag);
                        break;
                    case 4:
                        encryptionType = event.countB;
                        Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_ENCRYPTION]:" + event.flag + event.countB);
                        break;
                    default:
                        break;
                }
            }
        };

        // The listener is registered as soon as the controller is built, before start, so
        // early results are not missed.
        if (!TheApplication.getEventBus().isRegistered(eventListener))
            TheApplication.getEventBus().register(eventListener);
    }

    /**
     * Needs both view and host; with either null it changes nothing and returns false. Otherwise
     * it takes the Handler and Wi‑Fi info once, clears reported, and moves to the next step. From
     * the initial step 0 that is DNS, and it returns true.
     */
    @Override
    public boolean start(WifiScanContract.ScanView view, WifiScanContract.WifiScanHost dependencies)
    {
        boolean ok = false;
        if (view != null && dependencies != null)
        {
            this.view = view;
            this.dependencies = dependencies;
            this.handler = dependencies.getHandler();
            this.wifiInfo = dependencies.getWifiInfo();
            reported = false;
            ok = advanceStep();
        }

        return ok;
    }

    /**
     * Moves currentStep along 0, 1, 2, 3, 4 and schedules that step. Returns false when the move
     * lands on 0, as it does from step 4, because nothing is scheduled then.
     */
    public boolean advanceStep()
    {
        currentStep = nextStepIndex();
        return dispatchStep();
    }

    @Override
    public void release()
    {
        // Teardown. It unregisters the listener, cancels queued step callbacks and drops the view,
        // so later callbacks stop at their null checks.
        if (TheApplication.getEventBus().isRegistered(eventListener))
            TheApplication.getEventBus().unregister(eventListener);
        // Back to 0, so a later start begins again at DNS.
        currentStep = 0;
        if (handler != null) {
            // Passing null removes every pending callback and message, which cancels the step that
            // is waiting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null)
            view = null;
        if (dependencies != null)
            dependencies = null;
    }

    @Override
    public void stopEarly()
    {
        // Does nothing after release has cleared the view and dependencies.
        if (view != null && dependencies != null)
        {
            // Only a run inside steps 1 to 4 is reported, with type 0 and the three results so
            // far; a run already reported is skipped. Example: stopping during SSL after DNS
            // failed sends {false, true, true}, which WifiSecurityEnvironment stores with
            // threatLevel 5.
            switch (currentStep)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (wifiInfo != null && !reported)
                    {
                        boolean[] bools = new boolean[]{dnsPassed, arpPassed, sslPassed};
                        dependencies.reportEvent(wifiInfo.getBSSID(), wifiInfo.getSSID(), 0, bools);
                    }
                    break;
                default:
                    break;
            }
            // During SSL or encryption the run ends as unsafe; at step 0, or during DNS or ARP, it
            // ends as stopped early.
            switch (currentStep)
            {
                case 3:
                case 4:
                    view.openUnsafeResult();
                    break;
                default:
                    view.openEarlyStopResult();
                    break;
            }
        }
    }

    private void runDnsStep()
    {
        // Acts only while currentStep is 1, so a stale call after a reset schedules nothing. The
        // DNS result is read after a fixed 1000 ms wait.
        switch (currentStep)
        {
            case 1:
                scheduleStep(1, 1, 1000);
                // The handler is null after release, so nothing is posted then.
                if (handler != null){
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run()
                        {
                            onDnsDone();
                        }
                    }, 1000L);
                }
                break;
            default:
                break;
        }
    }

    private void runArpStep()
    {
        switch (currentStep)
        {
            case 2:
                scheduleStep(2, 1, 1000);
                if (handler != null){
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run()
                        {
                            onArpDone();
                        }
                    }, 1000L);
                }
                break;
            default:
                break;
        }
    }

    private void runSslStep()
    {
        switch (currentStep)
        {
            case 3:
                scheduleStep(3, 1, 1000);
                if (handler != null){
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run()
                        {
                            onSslDone();
                        }
                    }, 1000L);
                }
                break;
            default:
                break;
        }
    }

    private void runEncryptionStep()
    {
        switch (currentStep)
        {
            case 4:
                // The encryption step waits 1500 ms, longer than the other three.
                scheduleStep(4, 1, 1500);
                if (handler != null){
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run()
                        {
                            onEncryptionDone();
                        }
                    }, 1500L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the latest DNS outcome into the result, shows it, and starts ARP whatever the
     * outcome.
     */
    private void onDnsDone()
    {
        if (view != null && dependencies != null) {
            dnsPassed = dnsOk;
            view.showDnsResult(dnsPassed);
            advanceStep();
        }
    }

    /**
     * An ARP failure does not stop the run either; SSL follows.
     */
    private void onArpDone()
    {
        if (view != null && dependencies != null) {
            arpPassed = arpOk;
            view.showArpResult(arpPassed);
            advanceStep();
        }
    }

    private void onSslDone()
    {
        if (view != null && dependencies != null) {
            sslPassed = sslOk;
            view.showSslResult(sslPassed);
            // Of the first three checks, only an SSL failure ends the run, and the encryption step
            // is then skipped.
            if (sslPassed)
                advanceStep();
            else
                reportAndFinish();
        }
    }

    private void onEncryptionDone()
    {
        if (view != null && dependencies != null)
        {
            lastEncryptionType = encryptionType;
            // encryption types 2, 4 and 3 count as a secured network
            encrypted = (lastEncryptionType == 2)
                    || (lastEncryptionType == 4)
                    || (lastEncryptionType == 3);
            view.showProgress(lastEncryptionType);
            view.showEncryptionResult(encrypted);
            // An unsecured network ends as unsafe through reportAndFinish.
            if (!encrypted)
                reportAndFinish();
            else
            {
                // Marked before reporting, so a stopEarly during this step does not report again;
                // currentStep stays 4.
                reported = true;
                // True only when every check passed. If encryption is secured but, say, DNS
                // failed, the view gets false.
                view.showAllPassedResult(encrypted && dnsPassed && arpPassed && sslPassed);
                if (wifiInfo != null)
                {
                    boolean[] bools = new boolean[]{dnsPassed, arpPassed, sslPassed};
                    dependencies.reportEvent(wifiInfo.getBSSID(), wifiInfo.getSSID(), lastEncryptionType, bools);
                }
            }
        }
    }

    /**
     * Starts the step named by currentStep and returns true for 1 to 4; for any other value it
     * starts nothing and returns false.
     */
    private boolean dispatchStep()
    {
        switch (currentStep)
        {
            case 1:
                runDnsStep();
                return true;
            case 2:
                runArpStep();
                return true;
            case 3:
                runSslStep();
                return true;
            case 4:
                runEncryptionStep();
                return true;
            default:
                return false;
        }
    }

    /**
     * Any value outside 0 to 3, including 4, wraps to 0.
     */
    private int nextStepIndex()
    {
        switch (currentStep)
        {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 0:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Reports the run using the step it ended on. At SSL it sends type 7 with sslPassed false, so
     * the host stores threatLevel 7. At encryption it sends the captured type, which a failed
     * earlier check overrides; for example, type 1 with all checks passed is stored as 1. Other
     * steps report nothing.
     */
    private void reportAndFinish()
    {
        if (dependencies != null) {
            reported = true;
            switch (currentStep) {
                case 3:
                    if (wifiInfo != null) {
                        boolean[] bools = new boolean[]{dnsPassed, arpPassed, sslPassed};
                        dependencies.reportEvent(wifiInfo.getBSSID(), wifiInfo.getSSID(), 7, bools);
                    }
                    break;
                case 4:
                    if (wifiInfo != null) {
                        boolean[] bools = new boolean[]{dnsPassed, arpPassed, sslPassed};
                        dependencies.reportEvent(wifiInfo.getBSSID(), wifiInfo.getSSID(), lastEncryptionType, bools);
                    }
                    break;
                default:
                    break;
            }
        }
        // The unsafe screen opens whenever the view is still set, even if dependencies were
        // already cleared.
        if (view != null)
            view.openUnsafeResult();
    }

    public void scheduleStep(int step, int state, long delay)
    {
    }
}
