/*
 * Parses the permission check switch and its ad module id from the first "cfgs" entry.
 * isPermissionCheckEnabled decides whether the check runs: once its has_change flag is set, a user
 * choice stored in ConfigStore wins, and otherwise the remote switch decides.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import org.json.JSONObject;

public class PermissionCheckConfig {

    private static final String TAG = "RemoteConfigManager_PermissionCheck";

    private boolean authoritySwitch; // 权限检测开关
    private int authorityAdModuleId; // 权限检测ad_moduleid

    public PermissionCheckConfig(JSONObject jsonObject) {
        Logger.log(TAG, "权限检查配置解析");
        try {
            JSONObject jsonBody = jsonObject.getJSONArray("cfgs").getJSONObject(0);
            // optString yields an empty string for a missing key, so only an explicit "0" turns
            // the check off.
            authoritySwitch = !jsonBody.optString("authority_switch").equals("0");
            authorityAdModuleId = jsonBody.optInt("authority_ad_moduleid");
        } catch (Exception e) {
            Logger.log(TAG, "权限检查配置解析失败");
            e.printStackTrace();
            authoritySwitch = false;
            authorityAdModuleId = 0;
        }
    }

    public boolean isPermissionCheckEnabled() {
        boolean funcEnable = false;
        // Both values are read from ConfigStore on each call, so a newly saved user choice counts
        // on the next call.
        boolean hasChanged = ConfigStore.getInstance(TheApplication.getInstance()).getBoolean("key_permission_alarm_user_has_change", false);
        boolean userChangedEnable = ConfigStore.getInstance(TheApplication.getInstance()).getBoolean("key_permission_alarm_enable", false);
        if (hasChanged) {
            Logger.log(TAG, "funcEnable:用户修改过功能开关");
            funcEnable = userChangedEnable;
        } else {
            if (authoritySwitch) {
                Logger.log(TAG, "funcEnable:功能开启:远程配置");
            } else {
                Logger.log(TAG, "funcEnable:功能关闭:远程配置");
            }
            funcEnable = authoritySwitch;
        }
        Logger.log(TAG, "funcEnable:权限检查:" + String.valueOf(funcEnable));
        return funcEnable;
    }

    public int getAuthorityAdModuleId() {
        return authorityAdModuleId;
    }


}
