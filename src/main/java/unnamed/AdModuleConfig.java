package unnamed;

import org.json.JSONObject;

/**
 * Remote config of the daily report float window ad (entrance 108): its ad module id, 0 when unset.
 */
public class AdModuleConfig {
    private int adModuleId;

    public AdModuleConfig(JSONObject config) {
        // A null config, a missing cfgs, an empty array or a non-object first entry all leave 0.
        // optInt gives 0 for an absent key.
        try {
            adModuleId = config.getJSONArray("cfgs").getJSONObject(0).optInt("float_ad_moduleid");
        } catch (Exception e) {
            adModuleId = 0;
        }
    }

    public int getAdModuleId() {
        return adModuleId;
    }
}
