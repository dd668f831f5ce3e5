/*
 * Runs three checks in order, each as a delayed task on the model's handler: Wi-Fi availability,
 * then the portal, then the internet. step moves 0, 1, 2, 3 through advance; a passed check calls
 * advance again, while a failed one reports result 10 and calls onDetectFailed. portalStatus is
 * set both by the ConnectivityCheckTask result and by a sticky IntSetting event. A status of 2
 * fails the portal check, and 2 or 3 fails the internet check. start must be called first, and
 * release clears the handler, the subscription and the references.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConnectivityCheckTask;
import com.jb.networkprotector.manager.SpeedTester;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiDetectPresenter implements ConnectivityCheckTask.ResultListener{

    private WifiDetectContract.WifiDetectView view;
    private WifiDetectContract.WifiDetectModel model;
    private Handler handler;
    private WifiInfo wifiInfo;

    /**
     * 检测判定状态
     */
    private int step = 0;
    /**
     * 门户检测返回的状态
     */
    private int portalStatus =0;
    /**
     * 上次检测时间
     */
    private long lastCheckTime = 0;

    /**
     * 各步骤检测结果
     */
    private boolean wifiAvailable = false;
    private boolean portalPassed = false;
    private boolean internetAvailable = false;

    private SpeedTester speedTester;

    /**
     * Returns false and starts nothing if either argument is null. Otherwise it launches the
     * connectivity task on the thread-pool executor and moves to step 1, which queues the Wi-Fi
     * check 1000 ms later and returns true.
     */
    public boolean start(WifiDetectContract.WifiDetectView view, WifiDetectContract.WifiDetectModel model){
        if(view == null || model == null)
        {
            return false;
        }
        this.view = view;
        this.model = model;
        handler = model.getHandler();
        wifiInfo = model.getWifiInfo();

        // 不管什么网络下都走这个流程
        ConnectivityCheckTask.create(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return advance();
    }

    /**
     * After step 3, nextStep yields 0, so dispatchStep returns false and nothing more is queued.
     */
    public boolean advance(){
        // 检测状态流程前进
        step = nextStep();
        return dispatchStep();
    }

    /**
     * Removing all handler callbacks stops pending checks, and any check still reached returns
     * early because view and model are null. step and portalStatus go back to 0.
     */
    public void release(){
        if (TheApplication.getEventBus().isRegistered(eventListener)) {
            TheApplication.getEventBus().unregister(eventListener);
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (speedTester != null) {
            speedTester.stop();
            speedTester = null;
        }
        if (view != null) {
            view = null;
        }
        if (model != null) {
            model = null;
        }
        step = 0;
        portalStatus =0;
    }

    /**
     * Reports result 0 with the network's BSSID and SSID, then ends the run through
     * onDetectInterrupted. It relies on start having set model and wifiInfo.
     */
    public void reportAndContinue(){
        model.reportResult(0, wifiInfo.getBSSID(), wifiInfo.getSSID());
        view.onDetectInterrupted();
    }

    /**
     * At step 2, the waiting portal check is replaced: it runs at once if more than 5000 ms have
     * passed since lastCheckTime, otherwise after 1000 ms. At step 1, the stored status only
     * shortens the later portal delay to 2000 ms.
     */
    @Override
    public void onResult(int result) {
        portalStatus = result;

        // 如果已经在门户检测阶段
        if (step == 2) {
            cancelPendingChecks();

            final long timeInterval = System.currentTimeMillis() - lastCheckTime;
            if (timeInterval > 5000) {
                checkPortal();
            } else {
                // 延迟检测
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPortal();
                        }
                    },1000);
                }
            }
        }
    }

    /**
     * The subscription is sticky, so on registering it receives the last posted IntSetting at
     * once. It keeps overwriting portalStatus on the main thread until checkPortal unregisters it.
     */
    private MainThreadSubscriber<IntSetting> eventListener = new MainThreadSubscriber<IntSetting>() {
        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEventMainThread(IntSetting s) {
            Logger.debug("isWifiPortal", "接收事件");
                portalStatus = s.value;
        }
    };

    /**
     * 根据当前状态启动对应的检测流程
     * @return 是否启动了检测步骤
     */
    private boolean dispatchStep(){
        boolean started = true;
        //根据步骤启动检测
        switch (step) {
            //wifi可用性检测
            case 1:
                scheduleWifiCheck();
                break;
            //密码页面检测
            case 2:
                schedulePortalCheck();
                break;
            //正常上网检测
            case 3:
                scheduleInternetCheck();
                break;
            default:
                //终态，不再轮询
                started = false;
                break;
        }
        return started;
    }

    private void scheduleWifiCheck(){
        if(handler == null){
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkWifi();
            }
        }, 1000);
    }

    /**
     * Waits 10000 ms while no status has arrived (portalStatus 0) and 2000 ms otherwise. The
     * listener is registered even when the handler is null.
     */
    private void schedulePortalCheck(){

        if (step == 2){//step 此时为 2 必须
            if (!TheApplication.getEventBus().isRegistered(eventListener)){
                Logger.debug("isWifiPortal", "注册事件");
                TheApplication.getEventBus().register(eventListener);
            }
            long timeDalay = 10000;
            if (portalStatus != 0){
                timeDalay = 2000;
            }

            if(handler == null){
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPortal();
                }
            }, timeDalay);
        }
    }

    private void scheduleInternetCheck(){
        if(handler == null){
            return;
        }
        if (step == 3){//step 此时为 3 必须
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkInternet();
                }
            }, 1000);
        }
    }

    private int nextStep(){
        int newStep = 0;
        switch (step) {
            case 0:
                newStep = 1;
                break;
            case 1:
                newStep = 2;
                break;
            case 2:
                newStep = 3;
                break;
            default:
                break;
        }
        return newStep;
    }

    private void checkWifi(){
        if(view == null || model == null){
            return;
        }
        wifiAvailable = model.isWifiAvailable();
        view.onWifiChecked(wifiAvailable);
        if(wifiAvailable){
            //继续往下走
            this.advance();
        }else{
            reportFailure();
        }
    }

    private void reportFailure(){
        //检测失败，报告结果
        if (wifiInfo != null) {
            model.reportResult(10, wifiInfo.getBSSID(), wifiInfo.getSSID());
        }
        view.onDetectFailed();
    }


    /**
     * Unregisters first so that later events cannot change the status being judged. For example,
     * status 3 passes here but later fails the internet check, while status 2 fails here.
     */
    private void checkPortal(){
        if (TheApplication.getEventBus().isRegistered(eventListener)){
            TheApplication.getEventBus().unregister(eventListener);
        }
        if(view == null || model == null){
            return;
        }
        portalPassed = portalStatus !=2;
        view.onPortalChecked(portalPassed);

        if (portalPassed) {
            advance();
        } else {
            reportFailure();
        }
    }


    /**
     * Step 3 is reached only after the Wi-Fi and portal checks passed, so in the success branch
     * allSuccess is true and result 11 is reported.
     */
    private void checkInternet(){
        if (view == null || model == null) {
            return;
        }

        internetAvailable = portalStatus != 2 && portalStatus != 3;
        view.onInternetChecked(internetAvailable);

        if (internetAvailable) {
            boolean allSuccess = wifiAvailable && portalPassed && internetAvailable;
            view.onDetectFinished(allSuccess);
            model.reportResult(allSuccess ? 11 : 10, wifiInfo.getBSSID(), wifiInfo.getSSID());
        } else {
            reportFailure();
        }
    }

    /**
     * Clears every callback and message on the model's handler, not only the portal checks.
     */
    private void cancelPendingChecks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
