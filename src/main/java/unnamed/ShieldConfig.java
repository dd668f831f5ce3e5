package unnamed;

import org.json.JSONObject;

/**ab测新的 Power Shield*/
public class ShieldConfig {
	
	/**true -- 打开新的 Power Shield | false -- 打开老的 Power Shield*/
	private boolean openNewShield;
	
	public ShieldConfig(JSONObject cfg){
		try {
			// Only the string "1" enables the new shield; a missing field or null config leaves it
			// false.
			openNewShield = "1".equals(cfg.getJSONArray("cfgs").getJSONObject(0).getString("open_new_shield")) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
