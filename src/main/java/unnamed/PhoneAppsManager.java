/*
 * Builds the boost screen's data in three steps. It reads today's per-app traffic records and
 * matches them against running processes to fill runningApps and the traffic totals, then drops
 * apps on a configured ignore list, then starts a cache-size batch over all installed apps.
 * scanRunningApps and scanAllApps set the shared listener and queue doScanRunning or doScanAll on
 * one single-thread executor, so scans run one at a time off the caller's thread. The listener
 * first hears onAppsFound or onNoAppsFound; it then receives cache progress and readiness through
 * CacheStatsListener, which clears the listener after the final report. init must run before
 * getInstance returns anything but null.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;
import com.jb.networkprotector.util.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通过流量加载最费流量的应用
 */
public class PhoneAppsManager {
	private Context context;
	private ArrayList<AppInfo2> runningApps;
	private List<AppInfo2> cachedAppList;
	private long lastScanTime = 0;
	private boolean forceScan = false;
	/**
	 * Declared volatile because it is set on the caller's thread but read and cleared from the
	 * scan task and the cache callbacks.
	 */
	private volatile ScanListener listener;
	private ExecutorService executor;
	private List<AppInfo2> pendingApps;
	/** 当天手机总流量 */
	private long totalTraffic;
	/**
	 * Set to the batch total by CacheStatsListener and zeroed by resetCacheSize.
	 */
	private long cacheSize;
	private long runningTraffic;

	/**
	 * 后台线程的扫描结果回调
	 *
	 */
	public static interface ScanListener {
		void onAppsFound();
		void onNoAppsFound();
		
		void onCacheSizeUpdated(String msg);
		void onCacheSizeReady();
	}
	
	/** 静态实例 */
	private static PhoneAppsManager instance;
	
	@Deprecated
	public static PhoneAppsManager getInstance() {
		return instance;
	}

	/**
	 * 初始化静态实例
	 * @param context
	 */
	public static void init(Context context) {
		if (instance == null) {
			// The context argument is not used; the instance is built on the application context.
			instance = new PhoneAppsManager(TheApplication.getAppContext());
		}
	}
	
	public void setPendingApps(List<AppInfo2> apps) {
		this.pendingApps = apps;
	}

	/**
	 * 是否显示系统应用，命中缓存，则返回缓存
	 * 
	 * @param includeSystem 是否包括系统应用
	 * @return
	 */
	public List<AppInfo2> getAppList(boolean includeSystem) {
		// An empty cached list counts as a miss, so it is queried again on every call. Once the
		// list is filled, later calls ignore includeSystem and return the first result.
		if (cachedAppList == null || cachedAppList.size() == 0) {
			cachedAppList = queryInstalledAppsStatic(context, includeSystem);
			return cachedAppList;
		}
		return cachedAppList;
	}

	/**
	 * 当天手机总流量
	 */
	public long getTotalTraffic(){
		return totalTraffic;
	}
	
	public long getRunningTraffic(){
		return runningTraffic;
	}
	public ArrayList<AppInfo2> getRunningApps(){
		return runningApps;
	}
	
	public PhoneAppsManager(Context context) {
		this.context = context;
		runningApps = new ArrayList<AppInfo2>();
	}
	
	public void setForceScan(boolean forceScan) {
		this.forceScan = forceScan;
	}

	/** 扫描正在运行的应用 */
	public void scanRunningApps(ScanListener listener) {
		this.listener = listener;
		if(executor == null){
			// Created lazily and shared by both scan kinds; with one worker thread, a second
			// request waits until the first finishes.
			executor = Executors.newSingleThreadExecutor();
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				doScanRunning();
			}
		};
		executor.submit(run);
	}
	/** 扫描 所有 的应用 */
	public void scanAllApps(ScanListener listener) {
		this.listener = listener;
		if(executor == null){
			executor = Executors.newSingleThreadExecutor();
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				doScanAll();
			}
		};
		executor.submit(run);
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (executor != null){
			executor.shutdown();
			executor = null;
		}
		if(cachedAppList!=null){
			cachedAppList.clear();
			cachedAppList = null;
		}
		if(pendingApps!=null){
			pendingApps.clear();
			pendingApps = null;
		}
		if (runningApps != null) {
			runningApps.clear();
			runningApps = null;
		}
		this.listener = null;
		context = null;
		super.finalize();
	}
	
	public void cleanCache() {
		// Only the stored total is zeroed; the cleaning itself goes through the static
		// CacheCleaner path, either on a new thread or on this one depending on the channel flag.
		resetCacheSize();
		CacheCleaner.clearAllCache(context);
	}

	/** 仅扫描运行的应用 */
	public void doScanRunning() {
		List<AppInfo2> cacheResult = new ArrayList<AppInfo2>();
		// Fills runningApps and the totals as a side effect; the copy in cacheResult is used only
		// for the empty check.
		collectRunningAppTraffic();
		cacheResult.addAll(runningApps);
		if(listener!=null){
			if(cacheResult.size()==0){
				listener.onNoAppsFound();
			}else{
				listener.onAppsFound();
			}
		}
		// Each scan gets a new CacheCleaner, so its total and count start at zero. The callback
		// captures the listener registered for this scan. The batch covers every installed
		// package, system apps included.
		CacheCleaner cacheCleaner = new CacheCleaner(context);
		cacheCleaner.setCallback(new CacheStatsListener());
		cacheCleaner.clearPackages(queryInstalledApps(true));
	}

	/** 扫描所有的应用 */
	public void doScanAll() {
		List<AppInfo2> cacheResult = new ArrayList<AppInfo2>();
		// This is the only difference from doScanRunning: here runningApps receives every running
		// process other than this app's own, not only those with traffic today.
		collectAllAppTraffic();
		cacheResult.addAll(runningApps);
		if(listener!=null){
			if(cacheResult.size()==0){
				listener.onNoAppsFound();
			}else{
				listener.onAppsFound();
			}
		}
		CacheCleaner cacheCleaner = new CacheCleaner(context);
		cacheCleaner.setCallback(new CacheStatsListener());
		cacheCleaner.clearPackages(queryInstalledApps(true));
	}

	public void resetCacheSize(){
		this.cacheSize = 0;
	}
	
	/**
	 * 根据参数返回应用列表，是否包括系统应用；每次都会重新再返回结果
	 * 
	 * @param includeSystem 是否包括系统应用
	 * @return
	 */
	private ArrayList<AppInfo2> queryInstalledApps(boolean includeSystem) {
		ArrayList<AppInfo2> result = new ArrayList<AppInfo2>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo aPackage = installedPackages.get(i);
			// The non-short-circuit | joins two booleans; an app counts as system when either the
			// system flag or the updated-system flag is set.
			boolean isSystemApp = (aPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					| (aPackage.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			if (!includeSystem && isSystemApp) {
				continue;
			}
			AppInfo2 appInfo = new AppInfo2();
			appInfo.isSystemApp = isSystemApp;
			try {
				appInfo.label = pm.getApplicationLabel(aPackage.applicationInfo).toString();
			} catch (Exception e) {
				// If the label lookup fails, the package name is used as the label instead.
				appInfo.label = aPackage.packageName;
			}
			appInfo.packageName = aPackage.packageName;
			result.add(appInfo);
		}
		return result;
	}

	/**
	 * 根据参数返回应用列表，是否包括系统应用；每次都会重新再返回结果
	 * 
	 * @param includeSystem 是否包括系统应用
	 * @return
	 */
	public static ArrayList<AppInfo2> queryInstalledAppsStatic(Context context, boolean includeSystem) {
		ArrayList<AppInfo2> result = new ArrayList<AppInfo2>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo aPackage = installedPackages.get(i);
			boolean isSystemApp = (aPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					| (aPackage.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			if (!includeSystem && isSystemApp) {
				continue;
			}
			AppInfo2 appInfo = new AppInfo2();
			appInfo.isSystemApp = isSystemApp;
			// Unlike queryInstalledApps, a failing label lookup here propagates to the caller.
			appInfo.label = pm.getApplicationLabel(aPackage.applicationInfo).toString();
			appInfo.packageName = aPackage.packageName;
			result.add(appInfo);
		}
		return result;
	}

	/**
	 * 获取正在运行的应用的流量消费
	 * 
	 * @return
	 */
	public List<AppInfo2> collectRunningAppTraffic() {
		long currentTime = System.currentTimeMillis();
		Logger.info("PhoneAppsManager", "start--------");
		runningApps.clear();
		ActivityManager mActivityManager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Logger.info("PhoneAppsManager", "开始获取全部应用数量：");
		// Reads the records for today's date; each app's traffic is mobile plus Wi-Fi bytes,
		// received plus sent.
		List<AppTrafficRecord> appTraffics = AppServices.getInstance().getNetTrafficStore().listTrafficByDate(new Date());
		Logger.info("PhoneAppsManager", "读取流量数据库应用数量：" + appTraffics.size());
		totalTraffic = 0;
		runningTraffic = 0;
		List<AppInfo2> apps = new ArrayList<AppInfo2>();
		for (AppTrafficRecord t : appTraffics) {
			long traffic = t.mobileRxBytes + t.mobileTxBytes + t.wifiRxBytes + t.wifiTxBytes;
			// Zero-traffic records are skipped and count neither toward totalTraffic nor as
			// candidates.
			if (traffic == 0)
				continue;
			AppInfo2 app = new AppInfo2();
			app.packageName = t.packageName;
			app.label = t.label;
			app.traffic = traffic;
			apps.add(app);
			totalTraffic += app.traffic;
		}
		
		if(ChannelUtils.useRunningAppsScan){
			List<ProcessRecord> runningProcesses = getRunningProcesses();
			for(AppInfo2 ai:apps){
				//不包括本应用的进程
				if(ai.packageName.startsWith(context.getApplicationContext().getPackageName()))
					continue;
					
				for(ProcessRecord pri:runningProcesses){
					String name = pri.packageName;
					// A process name such as "com.example:remote" is cut at the first colon to
					// "com.example" before comparison.
					if (name.contains(":")) {
						name = name.substring(0, name.indexOf(":"));
					}
					// add count
					if (ai.packageName.equals(name)) {
						// Only apps with at least 10,240 bytes of traffic today are listed. The
						// loop stops at the first matching process, so each app is added at most
						// once.
						if (ai.traffic >= 1024 * 10) {
							runningTraffic += ai.traffic;
							runningApps.add(ai);
							Logger.info("PhoneAppsManager", "add app:" + ai.label + " " + name);
						}
						break;
					}
				}
			}
			
		}else{
			// Reads processes through ActivityManager instead and matches them the same way as the
			// branch above.
			List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
			for(AppInfo2 ai:apps){
				//不包括本应用的进程
				if(ai.packageName.startsWith(context.getApplicationContext().getPackageName()))
					continue;
					
				for(ActivityManager.RunningAppProcessInfo pri:list){
					String name = pri.processName;
					if (name.contains(":")) {
						name = name.substring(0, name.indexOf(":"));
					}
					// add count
					if (ai.packageName.equals(name)) {
						if (ai.traffic >= 1024 * 10) {
							runningApps.add(ai);
							runningTraffic += ai.traffic;
							Logger.info("PhoneAppsManager", "add app:" + ai.label);
						}
						break;
					}
				}
			}
		}
		Logger.info("PhoneAppsManager", "当天手机总流量：" + totalTraffic);
		Logger.info("PhoneAppsManager", "当天正在运行的应用的总流量：" + runningTraffic+", "+runningApps.size());
		removeIgnoredApps();
		Logger.info("NewOptimizePresenter:showQueryResult", "[time]:"+(System.currentTimeMillis() - currentTime));
		return runningApps;
	}
	
	/**
	 * 获取所有应用的流量消费
	 * 
	 * @return
	 */
	public List<AppInfo2> collectAllAppTraffic() {
		long currentTime = System.currentTimeMillis();
		Logger.info("PhoneAppsManager", "start--------");
		runningApps.clear();
		ActivityManager mActivityManager= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Logger.info("PhoneAppsManager", "开始获取全部应用数量：");
		List<AppTrafficRecord> appTraffics = AppServices.getInstance().getNetTrafficStore().listTrafficByDate(new Date());
		Logger.info("PhoneAppsManager", "读取流量数据库应用数量：" + appTraffics.size());
		totalTraffic = 0;
		runningTraffic = 0;
		List<AppInfo2> apps = new ArrayList<AppInfo2>();
		for (AppTrafficRecord t : appTraffics) {
			long traffic = t.mobileRxBytes + t.mobileTxBytes + t.wifiRxBytes + t.wifiTxBytes;
			if (traffic == 0)
				continue;
			AppInfo2 app = new AppInfo2();
			app.packageName = t.packageName;
			app.label = t.label;
			app.traffic = traffic;
			apps.add(app);
			totalTraffic += app.traffic;
		}
		
		String packageName = context.getApplicationContext().getPackageName();
		
		if(ChannelUtils.useRunningAppsScan){
			List<ProcessRecord> runningProcesses = getRunningProcesses();
			// Every running process except this app's own and those flagged system becomes an
			// entry with an empty label and zero traffic. A package with several processes, such
			// as "a" and "a:remote", appears once per process.
			for(ProcessRecord pr:runningProcesses){
				if(pr.packageName.startsWith(packageName))
					continue;
				
				if(pr.isSystem){
					continue;
				}
				
				String name = pr.packageName;
				if (name.contains(":")) {
					name = name.substring(0, name.indexOf(":"));
				}
				
				AppInfo2 appInfo = new AppInfo2();
				appInfo.packageName = name;
				appInfo.label = "";
				appInfo.traffic = 0;
				runningApps.add(appInfo);
			}
			
			//统计正在运行的应用的流量
			for(AppInfo2 ai:apps){
				//不包括本应用的进程
				if(ai.packageName.startsWith(packageName))
					continue;
				
				if(ai.isSystemApp)
					continue;
					
				for(ProcessRecord pri:runningProcesses){
					String name = pri.packageName;
					if (name.contains(":")) {
						name = name.substring(0, name.indexOf(":"));
					}
					// add count
					if (ai.packageName.equals(name)) {
						if (ai.traffic >= 1024 * 10) {
							runningTraffic += ai.traffic;
							Logger.info("PhoneAppsManager", "add app:" + ai.label + " " + name);
						}
						break;
					}
				}
			}
		}else{
			// On this path only this app's own processes are skipped; system processes are kept.
			List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo pri:list){
				if(pri.processName.startsWith(packageName))
					continue;
				
				String name = pri.processName;
				if (name.contains(":")) {
					name = name.substring(0, name.indexOf(":"));
				}
				
				AppInfo2 appInfo = new AppInfo2();
				appInfo.packageName = name;
				appInfo.label = "";
				appInfo.traffic = 0;
				runningApps.add(appInfo);
			}
			//统计正在运行的应用的流量
			for(AppInfo2 ai:apps){
				//不包括本应用的进程
				if(ai.packageName.startsWith(packageName))
					continue;
				
				for(ActivityManager.RunningAppProcessInfo pri:list){
					String name = pri.processName;
					if (name.contains(":")) {
						name = name.substring(0, name.indexOf(":"));
					}
					// add count
					if (ai.packageName.equals(name)) {
						if (ai.traffic >= 1024 * 10) {
							runningTraffic += ai.traffic;
							Logger.info("PhoneAppsManager", "add app:" + ai.label);
						}
						break;
					}
				}
			}
		}
		Logger.info("PhoneAppsManager", "当天手机总流量：" + totalTraffic);
		Logger.info("PhoneAppsManager", "当天正在运行的应用的总流量：" + runningTraffic+", "+runningApps.size());
		removeIgnoredApps();
		Logger.info("NewOptimizePresenter:showQueryResult", "[time]:"+(System.currentTimeMillis() - currentTime));
		return runningApps;
	}
	
	@SuppressWarnings("deprecation")
	private List<ProcessRecord> getRunningProcesses(){
		List<ProcessRecord> runningProcesses;
		// From Android N (API 24) the process list comes from ProcessStore. Earlier versions read
		// it through ProcessUtils and fall back to ProcessStore when that returns nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			runningProcesses = new ArrayList<>();
			ProcessStore store = ProcessStore.getInstance(TheApplication.getAppContext());
			store.loadInto(runningProcesses);
		}else{
			List<AndroidAppProcess> processes = ProcessUtils.listAppProcesses();
			runningProcesses = new ArrayList<ProcessRecord>();
			for(AndroidAppProcess aap:processes){
				ProcessRecord record = new ProcessRecord();
				record.packageName = aap.getName();
				runningProcesses.add(record);
			}
			if(runningProcesses.size()==0){
				ProcessStore store = ProcessStore.getInstance(TheApplication.getAppContext());
				store.loadInto(runningProcesses);
			}
		}
		return runningProcesses;
	}
	
	private void removeIgnoredApps(){
		// The stored value is a semicolon-separated list of package names, so "a.b;c.d" yields two
		// names; null means nothing is ignored.
		String ignoredApps = ConfigStore.getInstance(TheApplication.getAppContext()).getString("key_boost_ignore_app_packages", null);
		if (ignoredApps != null) {
			String[] apps = ignoredApps.split(";");
			for (String app : apps) {
				for (int i = 0; i < runningApps.size(); i++) {
					// Removes every entry per ignored name, so a package listed twice in
					// runningApps is dropped entirely.
					if (app.equals(runningApps.get(i).packageName)) {
						runningApps.remove(i);
						// After a removal the next entry shifts into index i, so i steps back to
						// check it.
						i--;
					}
				}
			}
		}
	}
	
	public void clearListener(){
		this.listener = null;
	}

	public void killProcesses(List<String> killedPackages) {
		Context applicationContext = context.getApplicationContext();
		ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (String packageName : killedPackages) {
			Logger.info("PhoneAppsManager", "kill:" + packageName);
			// killBackgroundProcesses affects only background processes of the package and needs
			// the KILL_BACKGROUND_PROCESSES permission.
			am.killBackgroundProcesses(packageName);
		}
	}

	private class CacheStatsListener implements CacheCleaner.CacheCallback {
		/**
		 * Captures the listener that was current when this callback was created, at the start of
		 * the scan.
		 */
		private final ScanListener scanListener = listener;
		@Override
		public void onCalculated(long totalSize) {
			Logger.info("PhoneAppsManager", "系统缓存数量统计完毕");
			cacheSize = totalSize;
			lastScanTime = System.currentTimeMillis();
			// The final report goes out only if no newer scan has replaced the listener. The
			// listener is then cleared, so later progress calls for this batch are dropped.
			if (scanListener != null && scanListener == listener) {
				scanListener.onCacheSizeReady();
				listener = null;
			}
		}

		@Override
		public void onProgress(long size) {
			// Progress goes to whichever listener is current, so it can reach a newer scan's
			// listener; size is the running total formatted for display.
			if (listener != null) {
				listener.onCacheSizeUpdated(SizeFormatter.format(size));
			}
		}
	}
}
