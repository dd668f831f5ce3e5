/*
 * Folds a finished scan into per-app boost records in NetBoostStore. For each enabled app it loads
 * or creates the record, stores this scan's traffic, adds traffic and cache size to the running
 * totals, and counts the boost as manual or automatic.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.jb.networkprotector.manager.AppServices;

import java.util.List;

/**
 * 扫描完成后回调，用来刷新应用的加速统计
 */
public class UsageRecorder implements BoostContract.ScanResultCallback {
	@Override
	public void onAppsScanned(@NonNull List<AppInfo2> dataList, boolean manualOperation) {
		if (dataList.isEmpty()) {
			return;
		}
		NetBoostStore store = AppServices.getInstance().getNetBoostStore();
		for (int i = 0, size = dataList.size(); i < size; i++) {
			AppInfo2 appInfo = dataList.get(i);
			if (appInfo.enabled) {
				AppBoostRecord boostRecord = store.getAppBoost(appInfo.packageName);
				if (boostRecord == null) {
					boostRecord = new AppBoostRecord();
					boostRecord.appName = appInfo.label;
					boostRecord.packageName = appInfo.packageName;
				}
				boostRecord.dataUsageThisTime = appInfo.traffic;
				// The totals grow by this scan's values, so recording the same scan twice counts
				// it twice.
				boostRecord.dataUsageAllTime += appInfo.traffic;
				boostRecord.totalDataSize += appInfo.dataSize;
				if (manualOperation) {
					boostRecord.commonBoostCount++;
					boostRecord.commonBoostTime = System.currentTimeMillis();
				} else {
					boostRecord.powerBoostCount++;
					// The automatic boost time is set ahead of now by 8 seconds per entry in the
					// scanned list; for example, 5 entries give now plus 40,000 ms.
					boostRecord.powerBoostTime = System.currentTimeMillis() + size * 8 * 1000;
				}
				store.saveAppBoost(boostRecord);
			}
		}
	}
}
