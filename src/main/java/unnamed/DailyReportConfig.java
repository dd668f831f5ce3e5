/*
 * Holds the daily report settings read from the first entry of a remote "cfgs" array: an on/off
 * switch, a start and an end hour, and an ad module id. isFuncEnabled lets a user choice saved in
 * ConfigStore override the remote switch. isInTimeRange checks the current local time of day
 * against the hour window.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyReportConfig {
	
	private boolean enabled;
	private int moduleId;
	
	private int startTime;
	private int endTime;
	
	public DailyReportConfig(JSONObject config){
		Logger.debug("RemoteConfigManager_DailyReport", "日报配置解析");
		try {
			JSONArray cfgs = config.getJSONArray("cfgs");
			JSONObject cfg = cfgs.getJSONObject(0);
			
			// Only the exact string "0" turns the feature off; every other value leaves it on.
			enabled = !cfg.optString("daily_flow_switch").equals("0");
			startTime = cfg.optInt("start_time");
			endTime = cfg.optInt("end_time");
			moduleId = cfg.optInt("flow_ad_moduleid");
		} catch (Exception e) {
			Logger.debug("RemoteConfigManager_DailyReport","日报配置解析失败");
			e.printStackTrace();
			// A null or malformed config lands here, leaving the feature off with a zero-length
			// window.
			enabled = false;
			moduleId = 0;
			startTime = 0;
			endTime = 0;
		}
	}
	
	/**
	 * 是否支持该功能
	 * @return
	 */
	public boolean isFuncEnabled(){
		ConfigStore configStore = ConfigStore.getInstance(TheApplication.getInstance());
		boolean isUserChanged = configStore.getBoolean("key_day_report_user_has_change", false);
		boolean isUserOpenReport = configStore.getBoolean("key_day_report_enable", false);
		boolean isEnable = false;
		
		// Once the user has toggled the setting, the stored choice wins and the remote switch is
		// ignored.
		if(isUserChanged){
			isEnable = isUserOpenReport;
			Logger.debug("RemoteConfigManager_DailyReport","funcEnable:用户修改过功能开关");
		}else{
			isEnable = enabled;
			if(enabled){
				Logger.debug("RemoteConfigManager_DailyReport","funcEnable:功能开启:远程配置");
			}else{
				Logger.debug("RemoteConfigManager_DailyReport","funcEnable:功能关闭:远程配置");
			}
		}
		
		Logger.debug("RemoteConfigManager_DailyReport","funcEnable:"+"每日报告:"+String.valueOf(isEnable));
		return isEnable;
	}
	
	public boolean isInTimeRange(){
		boolean isInTimeRange = false;
		// Adding the zone offset and taking the remainder of a day in milliseconds gives local
		// time since midnight; e.g. UTC+8 (28,800,000 ms) at 02:00 UTC yields 36,000,000, which is
		// 10:00.
		long currTime = System.currentTimeMillis();
		// 当天本地时间的毫秒数
		long r = (currTime + TimeZone.getDefault().getOffset(currTime)) % 86400000;

		// Hours become milliseconds and both bounds are inclusive: start 9 and end 22 give
		// 32,400,000 to 79,200,000, so 10:00 matches. A start hour later than the end hour matches
		// no time.
		if( r >= ((long)startTime*60*60*1000) && r<=((long)endTime*60*60*1000)){
			isInTimeRange = true;
			Logger.debug("RemoteConfigManager_DailyReport","enable:"+"匹配到时间段 "+String.valueOf(startTime)+"-"+String.valueOf(endTime));
		}else{
			Logger.debug("RemoteConfigManager_DailyReport","enable:"+"时间段不匹配 "+String.valueOf(startTime)+"-"+String.valueOf(endTime));
		}
		Logger.debug("RemoteConfigManager_DailyReport","enable:"+String.valueOf(isInTimeRange));
		return  isInTimeRange;
	}
	
	public int getModuleId(){
		return moduleId;
	}
	
}
