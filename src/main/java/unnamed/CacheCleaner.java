/*
 * Measures each app's system cache through the package manager's getPackageSizeInfo, reached by
 * reflection, and frees cache in one of two ways: by asking the package manager to free storage,
 * or by deleting cache folders under external app data. clearPackages sends one asynchronous query
 * per app. Each CacheStatsObserver reply adds that app's size to the shared totalSize, increments
 * the shared completedCount and reports progress. The reply that brings the count up to the batch
 * size reports the final total. A callback must be set before clearPackages is called for any
 * result to be seen, and the static cleaning methods share no state with the instance.
 */
package unnamed;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 系统缓存数量的统计、清理
 */
public class CacheCleaner {
	
	/**
	 * Running sum of cache bytes over one batch; no method here resets it, so one instance serves
	 * a single batch.
	 */
	private long totalSize=0;
	private Context context;
	/**
	 * Counts finished queries, both replies and failed invocations, and is compared with the batch
	 * size to detect the end of the batch.
	 */
	private AtomicInteger completedCount = new AtomicInteger(0);
	private CacheCallback callback;

	public CacheCleaner(Context context) {
		this.context = context;
	}

	/** 统计应用列表的系统缓存 */
	public void clearPackages(ArrayList<AppInfo2> appList) {
		// The list size is passed to every query as the completion target; for 3 apps, the third
		// finished query triggers onCalculated. An empty list sends no queries, so onCalculated is
		// never called.
		int count = appList.size();
		for (AppInfo2 info : appList) {
			try {
				// 查询缓存数量
				queryPackageCache(info, count, true);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed query sends no reply, so count it here to let the batch finish.
				if (completedCount.incrementAndGet() == count && callback != null) {
					callback.onCalculated(totalSize);
				}
			}
		}
	}

	/** 系统接口反射查询TA的系统缓存 */
	public void queryPackageCache(AppInfo2 info, int requestIndex, boolean fromBatch) throws Exception {
		// A null package name returns with no query and leaves completedCount untouched.
		String packageName = info.packageName;
		if (packageName != null) {
			PackageManager pm = context.getPackageManager();
			// 通过反射机制获得该应用的详细信息，包括大小和缓存大小
			try {
				Method getPackageSizeInfo = null;
				// The flag chooses between getMethod, which finds public methods including
				// inherited ones, and getDeclaredMethod, which finds only methods declared on the
				// runtime class.
				if (ChannelUtils.hasPublicStatsApi) {
					Class<?>[] paramTypes = new Class[2];
					paramTypes[0] = String.class;
					paramTypes[1] = IPackageStatsObserver.class;
					getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", paramTypes);
				} else {
					getPackageSizeInfo = pm.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				}
				CacheStatsObserver cacheStatsObserver = new CacheStatsObserver(info, requestIndex, fromBatch);
				Object[] params = new Object[2];
				params[0] = packageName;
				params[1] = cacheStatsObserver;
				// The result arrives later through the observer; any exception is rethrown so that
				// clearPackages can count the failed request.
				getPackageSizeInfo.invoke(pm, params);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			return;
		}
	}

	/**
	 * 系统 缓存 的统计回调
	 */
	public static interface CacheCallback {
		public void onCalculated(long totalSize);
		public void onProgress(long size);
	}

	/** 清理缓存 */
	public static void clearAllCache(final Context context) {
		// The flag chooses between deleting external cache folders on a new thread and calling
		// freeStorageAndNotify by reflection on the calling thread.
		if (ChannelUtils.useBackgroundCacheClean) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					clearExternalCache(context.getApplicationContext());
				}
			}).start();
		} else {
			freeStorage(context);
		}
	}
	
	private static void freeStorage(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			Class<?>[] paramTypes = new Class[2];
			paramTypes[0] = Long.TYPE;
			paramTypes[1] = IPackageDataObserver.class;
			Method method = pm.getClass().getMethod("freeStorageAndNotify", paramTypes);
			// The amount requested is the data partition's total size minus one byte; for example,
			// 4096-byte blocks × 1,000,000 blocks gives 4,095,999,999.
			Long freeBytes = getTotalDataBytes() - 1L;
			Object[] args = new Object[2];
			args[0] = freeBytes;
			args[1] = new IPackageDataObserver.Stub() {
				@Override
				public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
				}
			};
			method.invoke(pm, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 数据分区的总字节数 */
	private static long getTotalDataBytes() {
		String path = Environment.getDataDirectory().getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		// Both values are held as long before multiplying, so the product cannot overflow int.
		return blockSize * blockCount;
	}

	/** 只接受名为 cache 的目录 */
	private static class CacheDirFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return pathname.getName().toLowerCase().equals("cache");
		}
	}

	
	public static void clearExternalCache(Context context) {
		if (isExternalStorageMounted()) {
			CacheDirFilter cacheDirFilter = new CacheDirFilter();
			File localDir = context.getExternalCacheDir();
			if (localDir != null) {
				//	/storage/emulated/0/Android/data/packageName/cache
				File dataDir = null;
				try {
					// From this app's own …/Android/data/<package>/cache, two parents up is
					// …/Android/data. A null parent throws NullPointerException, and the catch
					// then builds the same path from the external storage root.
					dataDir = localDir.getParentFile().getParentFile();
				} catch (Exception e) {
					e.printStackTrace();
					dataDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data");
				}
				//	/storage/emulated/0/Android/data
				File[] dirs = dataDir.listFiles();
				if (dirs != null) {
					for (File dir : dirs) {
						if (dir != null) {
							File[] files = dir.listFiles(cacheDirFilter);
							if (files != null) {
								for (File file : files) {
									if (file != null) {
										FileUtils.delete(file);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/** 判断SD卡是否存在 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public void setCallback(CacheCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 包级信息的缓存统计
	 */
	public class CacheStatsObserver extends IPackageStatsObserver.Stub {

		private long cacheSize;
		/**
		 * This default object is always replaced by the constructor argument.
		 */
		private AppInfo2 info = new AppInfo2();
		private int requestIndex;
		private boolean fromBatch;

		public CacheStatsObserver(AppInfo2 info, int requestIndex, boolean fromBatch) {
			this.info = info;
			this.requestIndex = requestIndex;
			this.fromBatch = fromBatch;
		}

		@Override
		public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) throws RemoteException {
			cacheSize = 0;
			completedCount.incrementAndGet();
			// On the public stats path, external cache is added to internal cache; otherwise only
			// internal cache counts.
			if (ChannelUtils.hasPublicStatsApi) {
				cacheSize = packageStats.cacheSize + packageStats.externalCacheSize;
			} else {
				cacheSize = packageStats.cacheSize;
			}
			// Writes the size back into the caller's AppInfo2, which is how each app's cache size
			// reaches later users of that list.
			info.dataSize = cacheSize;
			totalSize += cacheSize;
			if (callback != null) {
				callback.onProgress(totalSize);
			}
			// requestIndex holds the batch size, not a position, so this fires once the completed
			// count reaches it.
			if (completedCount.get() == this.requestIndex) {
				if (callback != null) {
					callback.onCalculated(totalSize);
				}
			}
		}
	}
}
