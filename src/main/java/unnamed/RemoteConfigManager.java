/*
 * A singleton that fetches remote feature settings for a fixed set of sids in one HTTP request,
 * parses each sid's payload into its config object, and hands those objects out through getters.
 * Every getter first checks whether the request time stored in ConfigStore is more than a day old
 * and, if so, starts a new asynchronous request while returning the current objects. A successful
 * response replaces the configs section by section under the class lock and reports the abtest and
 * filter ids back. It then fills still-missing configs with defaults and posts a
 * ConfigUpdateEvent.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.gau.utils.net.request.THttpRequest;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static RemoteConfigManager instance;
	
	/**
	 * Set before a request starts and cleared in every callback and on RequestException, so
	 * requestConfig ignores calls while a request is pending.
	 */
	private boolean requesting;//正在请求
	
	/**271 防火墙锁屏*/
	private FirewallLockConfig firewallConfig;
	/**270 悬浮窗广告*/
    private FloatingWindowConfig floatAdConfig;
    /**272 日报、权限检测、wifi自动化扫描*/
    private DailyReportConfig dailyReportConfig;
    private PermissionCheckConfig permissionConfig;
    private WifiAutoScanConfig wifiScanConfig;
    private AdModuleConfig adModuleConfig;
    /**273 伪全屏*/
    private FakeFullScreenConfig fakeFullScreenConfig;
    /**282 广告点击区*/
    private ClickAreaConfig clickAreaConfig;
    /**343 新的power shield*/
    private ShieldConfig shieldConfig;
    /**344 工具锁广告屏蔽*/
    private ToolLockerAdBlockConfig toolLockConfig;
	
	/**
	 * Refreshes on creation only if a request time was stored. With no stored time, neither this
	 * nor checkCacheExpired requests anything; only a direct requestConfig call does.
	 */
	private RemoteConfigManager(){
		ConfigStore cs = ConfigStore.getInstance(TheApplication.getInstance());
		long requestAt = cs.getLong("key_remote_request_time", 0L);
		if(requestAt>0){
			requestConfig();
		}
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static RemoteConfigManager getInstance(){
		// The check-and-create runs inside the class lock, the same lock parseConfig and
		// applyDefaultConfigs hold while replacing configs.
		synchronized (RemoteConfigManager.class) {
			if(instance==null){
				instance = new RemoteConfigManager();
			}
			return instance;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * 获取广告点击区配置
	 * @return
	 */
	public ClickAreaConfig getClickAreaConfig() {
		// applyDefaultConfigs gives this config no default, so it stays null until a response
		// carries a parsable infos_282 section.
		Logger.debug("RemoteConfigManager", "获取广告点击区配置");
		// The expiry check may start a refresh, but that result arrives asynchronously; this call
		// still returns the current object.
		checkCacheExpired();
		return clickAreaConfig;
	}
	
	/**
	 * 获取日报配置
	 * @return
	 */
	public DailyReportConfig getDailyReportConfig() {
		// Null until the first parseConfig run. After that, applyDefaultConfigs guarantees a
		// value, built from null with the remote switch off if infos_272 never parsed.
		Logger.debug("RemoteConfigManager", "获取日报配置");
		checkCacheExpired();
		return dailyReportConfig;
	}

    /**
     * 获取伪全屏配置
     * @return
     */
    public FakeFullScreenConfig getFakeFullScreenConfig() {
        Logger.debug("RemoteConfigManager", "获取伪全屏配置");
        checkCacheExpired();
        return fakeFullScreenConfig;
    }

    /**
     * 获取防火墙锁屏配置
     * @return
     */
    public FirewallLockConfig getFirewallConfig() {
        Logger.debug("RemoteConfigManager", "获取防火墙锁屏配置");
        checkCacheExpired();
        return firewallConfig;
    }

    /**
     * 获取权限检测配置
     * @return
     */
    public PermissionCheckConfig getPermissionConfig() {
        Logger.debug("RemoteConfigManager", "获取权限检测配置");
        checkCacheExpired();
        return permissionConfig;
    }

    /**
     * 获取wifi自动扫描配置
     * @return
     */
    public WifiAutoScanConfig getWifiScanConfig() {
        Logger.debug("RemoteConfigManager", "获取wifi自动扫描配置");
        checkCacheExpired();
        return wifiScanConfig;
    }

    /**
     * 获取悬浮窗广告配置
     * @return
     */
    public FloatingWindowConfig getFloatAdConfig() {
        // Like the click area config, this one has no default and stays null until an infos_270
        // section parses.
        Logger.debug("RemoteConfigManager", "获取悬浮窗广告配置");
        checkCacheExpired();
        return floatAdConfig;
    }
    
    /**
     * Same expiry check as the other getters, without the debug log.
     */
    public AdModuleConfig getAdModuleConfig() {
        checkCacheExpired();
        return adModuleConfig;
    }

    /**
     * 获取工具锁广告屏蔽的配置
     * @return
     */
    public ToolLockerAdBlockConfig getToolLockConfig() {
    	Logger.debug("RemoteConfigManager", "获取工具锁广告屏蔽配置");
    	checkCacheExpired();
    	return toolLockConfig;
    }


	
	/**
	 * 请求服务器配置
	 */
	public void requestConfig(){
		// A second call while one request is in flight only logs and returns.
		if(!requesting){
			Logger.debug("RemoteConfigManager", "开始请求配置");
			requesting = true;
			Context context = TheApplication.getAppContext();
            String country = context.getResources().getConfiguration().locale.getCountry();
            ConfigStore cs = ConfigStore.getInstance(context);
            int lastCodeVerNo = cs.getInt("key_last_launch_version_code", 0);
            boolean isUpgrade = false;
            // An upgrade means a launch version code was stored and it differs from 9, the same
            // value sent as the client version; with nothing stored (0) the request reports no
            // upgrade.
            isUpgrade = lastCodeVerNo != 0 && lastCodeVerNo != 9;
            // Falls back to the current time, so an unrecorded install time counts as installing
            // right now.
            long firstInstalledTime = cs.readLongDirect("key_first_install_time", System.currentTimeMillis());
            // The day count of the time since install plus one, clamped so it never drops below 1.
            int cDays = Math.max((int) DateUtils.millisToDays(System.currentTimeMillis() - firstInstalledTime) + 1, 1);
            int buyChannel = BuyChannelManager.getInstance().getChannelId();
            // Read only for the log line below; it is not passed to the request builder.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // These sids must match the infos_ keys parseConfig reads and the sid array it
            // reports; setIsUpgrade sends 1 for an upgrade and 2 otherwise.
            RemoteRequest request = new RemoteRequest.RequestBuilder()
                    .setSids(new int[]{
                    		270,271,272,273,282,343,344// 270 悬浮窗广告 271 防火墙锁屏 272 日报 273 伪全屏 282 广告点击区
                    }).setCid(124).setCid2(Integer.valueOf("209")).setCversion(9)
                    .setLocal(country).setUserFrom(buyChannel).setEntrance(RemoteRequest.RequestBuilder.Entrance.MAIN_PACKAGE).setCdays(cDays).setIsUpgrade(isUpgrade ? 1 : 2)
                    .build(context);
            // A one-line summary of the request parameters, used only for debug logging.
            StringBuilder builder = new StringBuilder();
            builder.append(" sid: ").append(request.getSids()).append(" | cid: ").append(request.getCid())
            .append(" | cid2: ").append(request.getCid2()).append(" | cVersion: ").append(request.getCversion())
            .append(" | local: ").append(request.getLocal()).append(" | user_from: ").append(request.getUserFrom())
            .append(" | entrance: ").append(request.getEntrance()).append(" | cdays: ").append(request.getCdays())
            .append(" | isupgrade: ").append(request.getIsUpgrade()).append(" | androidId: ").append(androidId)
            .append(" | mUrl: ").append(request.buildUrl());
            Logger.debug("ab_request_info", builder.toString());
            try {
				request.request(new RemoteRequest.ResponseCallback() {
					
					@Override
					public void onSuccess(String result) {
						Logger.debug("onResponse success", "AB Result >>>>>  " +result);
						// Cleared before parsing, so a parse failure cannot leave the manager
						// refusing every later request.
						requesting = false;
                        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getInstance());
                        // The time is stored on success, failure, error and RequestException
                        // alike, so checkCacheExpired does not retry a failed fetch until a day
                        // has passed.
                        configStore.putLong("key_remote_request_time", System.currentTimeMillis());
                        try {
                            JSONObject resultJ = new JSONObject(result);
                            parseConfig(resultJ);
                        } catch (JSONException e) {
                            // With an unparsable body, parseConfig is skipped, so no defaults are
                            // applied and no ConfigUpdateEvent is posted.
                            e.printStackTrace();
                        }
					}
					
					@Override
					public void onFailure(THttpRequest request, String result, int errorCode) {
						Logger.error("error", "response : " +result+" code :"+errorCode);
						requesting = false;
                        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getInstance());
                        configStore.putLong("key_remote_request_time", System.currentTimeMillis());
					}
					
					@Override
					public void onError(THttpRequest request, int errorCode) {
						Logger.error("error", "code : " +errorCode);
						requesting =false;
                        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getInstance());
                        configStore.putLong("key_remote_request_time", System.currentTimeMillis());
					}
				});
			} catch (RequestException e) {
				// Handled like the callbacks: the flag is cleared and the time stored, then the
				// exception's cached response is logged.
				requesting =false;
                ConfigStore configStore = ConfigStore.getInstance(TheApplication.getInstance());
                configStore.putLong("key_remote_request_time", System.currentTimeMillis());
	            Logger.error("error", e.getCachedResponse());
			}
		}else{
			Logger.debug("RemoteConfigManager", "正在请求，返回");
		}
	}
	
	/*
     * 解析服务端下载配置数据
     */
    private void parseConfig(JSONObject result){
          // Holds the class lock while replacing configs, so getInstance cannot run at the same
          // moment; the getters read the fields without taking this lock.
          synchronized (RemoteConfigManager.class) {
        	  Logger.debug("RemoteConfigManager", "解析配置");
        	  // -1 marks a sid whose section was absent or failed before its ids were read; a
        	  // parsed section without these keys reports 0 instead, since optInt defaults to 0.
        	  int abtestId270 = -1;
        	  int filterId270 = -1;
        	  int abtestId271 = -1;
        	  int filterId271 = -1;
        	  int abtestId272 = -1;
        	  int filterId272 = -1;
        	  int abtestId273 = -1;
        	  int filterId273 = -1;
        	  int abtestId282 = -1;
        	  int filterId282 = -1;
        	  int abtestId343 = -1;
        	  int filterId343 = -1;
        	  int abtestId344 = -1;
        	  int filterId344 = -1;
              if (result != null){
            	  Logger.debug("RemoteConfigManager", result.toString());
                  try {
                      // A false success flag skips every section and the report, but control still
                      // reaches the defaults and the update event below.
                      if (result.getBoolean("success")) {
                          JSONObject datasKey = result
                                  .getJSONObject("datas");
                          // The same "209" sent as cid2 in the request, passed here as the first
                          // argument of reportSids.
                          int sid = Integer.valueOf("209");
                          // 270 悬浮窗广告
                          String info270 = datasKey.optString("infos_270", null);
                          // optString with a null fallback tells an absent key apart from a
                          // present one. Each section has its own try block, so a malformed
                          // section keeps its previous config while the others still apply.
                          if(info270 != null){
                        	  try{
                        		  JSONObject cfg = new JSONObject(info270);
                        		  floatAdConfig = new FloatingWindowConfig(cfg);
                        		  abtestId270 = cfg.optInt("abtest_id");
                        		  filterId270 = cfg.optInt("filter_id");
                        	  }catch(Exception e){
                        		  e.printStackTrace();
                        	  }
                          }
                          // 271 防火墙锁屏
                          String info271 = datasKey.optString("infos_271", null);
                          if(info271 != null){
                        	  try{
                        		  JSONObject cfg = new JSONObject(info271);
                        		  firewallConfig = new FirewallLockConfig(cfg);
                        		  abtestId271 = cfg.optInt("abtest_id");
                        		  filterId271 = cfg.optInt("filter_id");
                        	  }catch(Exception e){
                        		  e.printStackTrace();
                        	  }
                          }
                          // 272 日报 权限检测 wifi自动化扫描
                          String info272 = datasKey.optString("infos_272", null);
                          if(info272 != null){
                        	  try{
                        		  JSONObject cfg = new JSONObject(info272);
                        		  // All four configs come from one payload. If a constructor
                        		  // throws, the configs after it keep their earlier values and
                        		  // this section's ids stay -1.
                        		  wifiScanConfig = new WifiAutoScanConfig(cfg);
                        		  permissionConfig = new PermissionCheckConfig(cfg);
                        		  dailyReportConfig = new DailyReportConfig(cfg);
                        		  adModuleConfig = new AdModuleConfig(cfg);
                        		  abtestId272 = cfg.optInt("abtest_id");
                        		  filterId272 = cfg.optInt("filter_id");
                        	  }catch(Exception e){
                        		  e.printStackTrace();
                        	  }
                          }
                          // 273 伪全屏
                          String info273 = datasKey.optString("infos_273", null);
                          if(info273 != null){
                        	  try{
                        		  JSONObject cfg = new JSONObject(info273);
                        		  fakeFullScreenConfig = new FakeFullScreenConfig(cfg);
                        		  abtestId273 = cfg.optInt("abtest_id");
                        		  filterId273 = cfg.optInt("filter_id");
                        	  }catch(Exception e){
                        		  e.printStackTrace();
                        	  }
                          }
                          // 282 广告点击区
                          String info282 = datasKey.optString("infos_282", null);
                          if(info282 != null){
                        	  try{
                        		  JSONObject cfg = new JSONObject(info282);
                        		  clickAreaConfig = new ClickAreaConfig(cfg);
                        		  abtestId282 = cfg.optInt("abtest_id");
                        		  filterId282 = cfg.optInt("filter_id");
                        	  }catch(Exception e){
                        		  e.printStackTrace();
                        	  }
                          }
                          // 343 新的power shield
                          String info343 = datasKey.optString("infos_343", null);
                          if(info343 != null){
                        	  try{
                        		  JSONObject cfg = new JSONObject(info343);
                        		  shieldConfig = new ShieldConfig(cfg);
                        		  abtestId343 = cfg.optInt("abtest_id");
                        		  filterId343 = cfg.optInt("filter_id");
                        	  }catch(Exception e){
                        		  e.printStackTrace();
                        	  }
                          }
                          // 344 工具锁广告屏蔽
                          String info344 = datasKey.optString("infos_344", null);
                          if(info344 != null){
                        	  try{
                        		  JSONObject cfg = new JSONObject(info344);
                        		  toolLockConfig = new ToolLockerAdBlockConfig(cfg);
                        		  abtestId344 = cfg.optInt("abtest_id");
                        		  filterId344 = cfg.optInt("filter_id");
                        	  }catch(Exception e){
                        		  e.printStackTrace();
                        	  }
                          }
                          // The three arrays are index-aligned: position i holds the sid, abtest
                          // id and filter id of the same section.
                          RemoteRequest.reportSids(TheApplication.getInstance(), sid, 
                        		  new int[]{270, 271, 272, 273, 282, 343, 344},
                        		  new int[]{abtestId270, abtestId271, abtestId272, abtestId273, abtestId282, abtestId343, abtestId344}, 
                        		  new int[]{filterId270, filterId271, filterId272, filterId273, filterId282, filterId343, filterId344}
                        		  );
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          }
          // Runs after the lock block on every parseConfig call, including a null or unsuccessful
          // result, so listeners of the event below find no defaulted config still null.
          applyDefaultConfigs();
          TheApplication.postEvent(new ConfigUpdateEvent());
    }
    
    /**
     * Fills only configs that are still null, passing null to each constructor; floatAdConfig and
     * clickAreaConfig are never given a default here.
     */
    private void applyDefaultConfigs() {
        Logger.debug("RemoteConfigManager", "检测远程配置是否正确,没有的使用默认配置");
    	synchronized (RemoteConfigManager.class) {
    		if(dailyReportConfig == null){
    			dailyReportConfig = new DailyReportConfig(null);
    		}
    		if(fakeFullScreenConfig == null){
    			fakeFullScreenConfig = new FakeFullScreenConfig(null);
    		}
    		if(firewallConfig == null){
    			firewallConfig = new FirewallLockConfig(null);
    		}
    		if(permissionConfig == null){
    			permissionConfig = new PermissionCheckConfig(null);
    		}
    		if(adModuleConfig == null){
    			adModuleConfig = new AdModuleConfig(null);
    		}
    		if(wifiScanConfig == null){
    			wifiScanConfig = new WifiAutoScanConfig(null);
    		}
    		if(toolLockConfig == null){
    			toolLockConfig = new ToolLockerAdBlockConfig(null);
    		}
    		if(shieldConfig == null){
    			shieldConfig = new ShieldConfig(null);
    		}
		}
    }
    
    /**
     * 时间缓存是否过期
     * @return
     */
    private boolean checkCacheExpired(){
    	// Returns true only when a request time is stored and more than 86,400,000 ms (24 hours)
    	// have passed. A time stored 25 hours ago triggers requestConfig, while 0 (never stored)
    	// triggers nothing. The getters ignore the return value.
    	boolean expired = false;
    	Logger.debug("RemoteConfigManager", "检查缓存是否过期");
    	ConfigStore cs = ConfigStore.getInstance(TheApplication.getInstance());
		long requestAt = cs.getLong("key_remote_request_time", 0L);
		if(requestAt>0){//缓存信息>0就检查超时
			if( System.currentTimeMillis() - requestAt > 86400000L){//是否过期
				Logger.debug("RemoteConfigManager", "缓存过期，从新请求配置");
				requestConfig();
				expired = true;
			}
		}
		return expired;
    }
	
}
