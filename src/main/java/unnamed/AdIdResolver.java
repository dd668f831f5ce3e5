/*
 * Maps an entrance number to an ad module id. Most entrances return a fixed id. Several entrances
 * ask the remote config singleton for an id: a missing config object yields DEFAULT_AD_ID, and a
 * value that is zero or less is replaced by a fixed fallback for that entrance. The chosen id is
 * logged before it is returned.
 */
package unnamed;

/**
 * 根据广告位获取广告id
 */
public class AdIdResolver {
    /**
     * Returned for unknown entrances, and used when a config-driven entrance finds no config
     * object.
     */
    private static final int DEFAULT_AD_ID = 10;

    /**
     * 根据具体的广告位获取广告ID
     *
     * @param entrance 广告位
     * @return 广告模块ID
     */
    public int getAdId(final int entrance) {
        // Starting id, kept by entrance 113, which assigns nothing, and by 103 when its config
        // gives an id of zero or less.
        int adId = 5294;
        // 远程配置给出的ID，未取到配置时为默认值
        int configAdId = DEFAULT_AD_ID;
        switch (entrance) {
            case 10:
                adId = 5300;
                break;
            case 101:
                adId = 5274;
                break;
            case 102:
                adId = 5276;
                break;
            case 103:
                // Unlike the other config-driven cases, a missing config leaves configAdId at 10,
                // which is positive and so is used; only a config id of zero or less keeps 5294.
                // Example: conf null gives 10, conf id 0 gives 5294, conf id 7 gives 7.
                DailyReportConfig conf =
                        RemoteConfigManager.getInstance().getDailyReportConfig();
                if (null != conf) {
                    configAdId = conf.getModuleId();
                }
                if (configAdId > 0) {
                    adId = configAdId;
                }
                break;
            case 104:
                final WifiAutoScanConfig wifiScanConfig =
                        RemoteConfigManager.getInstance().getWifiScanConfig();
                if (null != wifiScanConfig) {
                    // The same pattern is used for 105, 107, 108, 109 and 118. A null config gives
                    // 10, which passes the check below; a config value of zero or less is replaced
                    // by this case's fixed id. Example: a module id of -1 gives 5266.
                    adId = wifiScanConfig.getWifiAdModuleId();
                } else {
                    adId = DEFAULT_AD_ID;
                }
                if (adId <= 0) {
                    adId = 5266;
                }
                break;
            case 105:
                FirewallLockConfig firewallConf =
                        RemoteConfigManager.getInstance().getFirewallConfig();
                if (null != firewallConf) {
                    adId = firewallConf.getAdModuleId();
                } else {
                    adId = DEFAULT_AD_ID;
                }
                if (adId <= 0) {
                    adId = 5302;
                }
                break;
            case 106:
                adId = 5278;
                break;
            case 107:
                final PermissionCheckConfig permissionConfig =
                        RemoteConfigManager.getInstance().getPermissionConfig();
                if (null != permissionConfig) {
                    adId = permissionConfig.getAuthorityAdModuleId();
                } else {
                    adId = DEFAULT_AD_ID;
                }
                if (adId <= 0) {
                    adId = 5268;
                }
                break;
            case 108:
                final AdModuleConfig moduleConfig =
                        RemoteConfigManager.getInstance().getAdModuleConfig();
                if (null != moduleConfig) {
                    adId = moduleConfig.getAdModuleId();
                } else {
                    adId = DEFAULT_AD_ID;
                }
                if (adId <= 0) {
                    adId = 5270;
                }
                break;
            case 109:
                // Assigned rather than declared because the variable declared in case 105 is in
                // scope for the whole switch block. This case reads the message module id from the
                // same firewall config.
                firewallConf =
                        RemoteConfigManager.getInstance().getFirewallConfig();
                if (null != firewallConf) {
                    adId = firewallConf.getMsgAdModuleId();
                } else {
                    adId = DEFAULT_AD_ID;
                }
                if (adId <= 0) {
                    adId = 5272;
                }
                break;
            case 110:
                adId = 5280;
                break;
            case 111:
                adId = 5282;
                break;
            case 112:
                adId = 5284;
                break;
            case 113:
                break;
            case 114:
                adId = 5286;
                break;
            case 115:
                adId = 5290;
                break;
            case 116:
                adId = 5288;
                break;
            case 117:
                adId = 5292;
                break;
            case 118:
                final FloatingWindowConfig floatAdConfig =
                        RemoteConfigManager.getInstance().getFloatAdConfig();
                if (floatAdConfig != null) {
                    adId = floatAdConfig.getHangAdModuleId();
                } else {
                    adId = DEFAULT_AD_ID;
                }
                if (adId <= 0) {
                    adId = 5296;
                }
                break;
            default:
                adId = DEFAULT_AD_ID;
        }
        Logger.log("AdManager", "entrance:" + entrance + "----->getAppAdId(" + entrance + ")的ID=" + adId);
        return adId;
    }
}
