/*
 * An IntentService that runs the network checks chosen by the ScanType extra and posts each result
 * to the application event bus. Type 0 starts an asynchronous connectivity check whose error code
 * returns through onResult. Type 1 runs the DNS, ARP, SSL and encryption checks in turn on the
 * worker thread, posting one FlagRecord for each. Type 2 does both, and other values do nothing.
 */
package com.jb.networkprotector.newwifidetect;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConnectivityCheckTask;
import com.jb.networkprotector.manager.WifiHelper;

import unnamed.FlagRecord;
import unnamed.IntSetting;
import unnamed.Logger;
import unnamed.NetworkTypeUtil;

public class ScanService extends IntentService implements ConnectivityCheckTask.ResultListener {

    /**
     * @param name Used to name the worker thread.
     */
    public ScanService(String name) {
        super(name);
    }

    /**
     * The system needs a public no-argument constructor to create the service; "work" names its
     * worker thread.
     */
    public ScanService() {
        super("work");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra defaults to 0, which runs only the connectivity check.
        int type = intent.getIntExtra("ScanType", 0);
        switch (type) {
            case 0:
                startScanTask();
                break;
            case 1:
                runAllChecks();
                break;
            case 2:
                startScanTask();
                runAllChecks();
                break;
        }
    }

    private void startScanTask() {
        // The task runs on the shared thread pool, so this returns before the check finishes; its
        // result arrives later through onResult.
        ConnectivityCheckTask.create(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * FlagRecord's second argument identifies the check (1 DNS, 2 ARP, 3 SSL, 4 encryption). Its
     * third argument is 1 for the first three and the raw security type for encryption.
     */
    private void runAllChecks() {
        boolean isDnsAttacked = checkDns();
        TheApplication.getEventBus().post(new FlagRecord(isDnsAttacked, 1, 1));
        Logger.debug("ScanService:onEventMainThread", "[TYPE_DNS]:" + isDnsAttacked);
        boolean isArpAttacked = checkArp();
        TheApplication.getEventBus().post(new FlagRecord(isArpAttacked, 2, 1));
        Logger.debug("ScanService:onEventMainThread", "[TYPE_ARP]:" + isArpAttacked);
        boolean isSslAttacked = checkSsl();
        TheApplication.getEventBus().post(new FlagRecord(isSslAttacked, 3, 1));
        Logger.debug("ScanService:onEventMainThread", "[TYPE_SSL]:" + isSslAttacked);
        int type = WifiHelper.getInstance().getSecurityType();
        // Only security types 2, 3 and 4 count as encrypted; any other value posts false along
        // with that type.
        boolean isEncryption = (type == 2 || type == 4 || type == 3);
        TheApplication.getEventBus().post(new FlagRecord(isEncryption, 4, type));
        Logger.debug("ScanService:onEventMainThread", "[TYPE_ENCRYPTION]:" + isEncryption + type);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean checkDns() {
        return true;
    }

    public boolean checkArp() {
        return NetworkTypeUtil.checkArp(this.getApplicationContext());
    }

    public boolean checkSsl() {
        return true;
    }

    @Override
    public void onResult(int errorCode) {
        Logger.debug("isWifiPortal", "发送事件");
        // A sticky post keeps the latest code, so subscribers that register after the check still
        // receive it.
        TheApplication.getEventBus().postSticky(new IntSetting(errorCode));
    }
}
