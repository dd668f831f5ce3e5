/*
 * Runs a singleton on/off switch for a daily report that follows screen events. When the report is
 * on, a receiver for screen-on, screen-off and user-present broadcasts is registered, and each
 * non-empty action goes to a DayReportController built from a float view and a provider. Whether
 * the report is on comes from the remote daily-report config when one exists, otherwise from a
 * locally stored flag. toggleDayReport and refreshReporting both end by starting or stopping
 * reporting to match that state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jb.networkprotector.SafeBroadcastReceiver;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

public class DayReportManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DayReportManager instance;
    private DayReportController reporter;
    private final String TAG = "DayReportManager";
    private DayReportManager(){
        // The receiver is made once and reused across start and stop cycles. It only reaches the
        // controller after startReporting has assigned reporter.
        screenReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(!TextUtils.isEmpty(action)){
                    reporter.onScreenAction(action);
                }
            }
        };
    }
    public static DayReportManager getInstance(){
        if(instance == null){
            instance = new DayReportManager();
        }
        return instance;
    }


    /**
     * 切换日报开关
     */
    public boolean toggleDayReport(){
        // Flips the state the user sees (the remote configuration until the user changes it, else
        // the local switch). The user-changed flag is also recorded.
        boolean isEnabled = !isDayReportEnabled();
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_day_report_user_has_change", true);
        ConfigStore.getInstance(TheApplication.getAppContext()).putBoolean("key_day_report_enable", isEnabled);
        if(isEnabled){
            startReporting();
        }else{
            stopReporting();
        }
        return isEnabled;
    }

    /**
     * 日报是否开启：有服务器配置时由配置决定，否则读取本地开关
     */
    public boolean isDayReportEnabled(){
        // A remote configuration, when present, overrides the local switch. Without one, the local
        // switch defaults to false.
        DailyReportConfig config = RemoteConfigManager.getInstance().getDailyReportConfig();
        boolean isEnabled = false;
        if(config != null){
            isEnabled = config.isFuncEnabled();
        }else{
            isEnabled = ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_day_report_enable", false);
        }
        return isEnabled;
    }

    /**
     * 日报开启时开始屏幕监听，否则断掉屏幕监听
     */
    public void refreshReporting(){
        // Rereads the effective state, so a config change takes effect here. When enabled, each
        // call builds a fresh controller.
        boolean isEnabled = isDayReportEnabled();
        if(isEnabled){
            startReporting();
        }else{
            stopReporting();
        }
    }

    /**
     * A new controller is created on every call, even if reporting is already running. The
     * isRegistered check keeps the receiver from being registered twice.
     */
    private void startReporting(){
        reporter = new DayReportController(new DayReportFloatView(), new DayReportProvider());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        if(!screenReceiver.isRegistered()){
            screenReceiver.register(TheApplication.getAppContext(), filter);
        }
    }
    /**
     * Unregisters first so no further screen action reaches the controller, then detaches it and
     * clears the reference.
     */
    private void stopReporting(){
        if(screenReceiver != null &&  screenReceiver.isRegistered()){
            screenReceiver.unregister(TheApplication.getAppContext());
        }
        if(reporter != null){
            reporter.detach();
            reporter = null;
        }
    }
    private SafeBroadcastReceiver screenReceiver;

}
