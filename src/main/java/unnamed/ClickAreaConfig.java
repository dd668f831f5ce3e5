/*
 * Parses the first entry of a remote "cfgs" array into integer switches, each stored under a fixed
 * int key paired with one JSON field. getSwitch reads a switch back and answers 1 for any key with
 * no stored entry.
 */
package unnamed;

import android.util.SparseIntArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickAreaConfig {

	private SparseIntArray actionSwitches = new SparseIntArray();

	public ClickAreaConfig(JSONObject config) {
		Logger.debug("RemoteConfigManager_DailyReport", "广告点击解析");
		try {
			JSONArray cfgs = config.getJSONArray("cfgs");
			JSONObject cfg = cfgs.getJSONObject(0);

			// optInt stores 0 when a field is absent, so a missing field turns its key off rather
			// than falling back to getSwitch's default of 1.
			actionSwitches.put(102, cfg.optInt("network_check"));// 网络诊断
			actionSwitches.put(101, cfg.optInt("network_optimize"));// 网络优化
			actionSwitches.put(107, cfg.optInt("network_security"));// 网络安全
			actionSwitches.put(104, cfg.optInt("network_speed"));// 网速测试
			actionSwitches.put(106, cfg.optInt("network_connect"));// 网络连接
			actionSwitches.put(117, cfg.optInt("daily_sign"));// 每日签到
			actionSwitches.put(116, cfg.optInt("timing_sign"));// 定时签到
			actionSwitches.put(111, cfg.optInt("vpn_result"));// VPN结果页
		} catch (Exception e) {
			Logger.debug("RemoteConfigManager_DailyReport", "广告点击解析失败");
			e.printStackTrace();
			// Any parse failure, including a null config, empties the map so every key reports the
			// default 1 instead of a partial set.
			actionSwitches.clear();
		}
	}

	public int getSwitch(int key) {
		return actionSwitches != null ? actionSwitches.get(key, 1) : 1;
	}

}
