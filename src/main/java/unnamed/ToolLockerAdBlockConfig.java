/*
 * Reads one flag, open_new_shield, from the first "cfgs" entry; only the exact string "1" sets it,
 * and the getter logs and returns it.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolLockerAdBlockConfig {
    /**
     * 是否开启新的屏蔽(open_new_shield)
     */
    private boolean openNewShield;

    public ToolLockerAdBlockConfig(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("cfgs");
            JSONObject cfgs = jsonArray.getJSONObject(0);
            openNewShield = "1".equals(cfgs.getString("open_new_shield"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean isToolLockerBlocked() {
        Logger.log("RemoteConfigManager_ToolLockerAdBlockConfig", "isToolLockerBlock:  " + openNewShield);
        return openNewShield;
    }
}
