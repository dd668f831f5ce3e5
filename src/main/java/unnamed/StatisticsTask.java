/*
 * Queues a StatisticsRecord for upload. On the caller's thread it drops records whose operation
 * code is empty or that StatisticsGate refuses. On CustomThreadExecutorProxy's worker it joins the
 * columns with "||", uploads them through uploadStatistic under id 103, and then records the time
 * in the gate.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;

public class StatisticsTask extends StatisticsUploader {
	
	protected static void submitStatistic(final StatisticsRecord record) {
		if (TextUtils.isEmpty(record.operationCode)) {
			return;
		}
		if (!StatisticsGate.getInstance(record.context).isStatisticAllowed(record.operationCode)) {
			return;
		}
		// Copies the non-final flag at submit time for use in the Runnable.
		final boolean withTimestamp = record.withTimestamp;
		CustomThreadExecutorProxy.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		    	StringBuffer buffer = new StringBuffer();
		        if (withTimestamp) {
		        	// With the flag set, the line starts with the current millis. An sdk_init
		        	// record then reads
		        	// <millis>||549||null||sdk_init||1||<cid>||null||<installDays>||<buyChannel>||null||null.
		        	buffer.append(System.currentTimeMillis()).append("||");
		        }
		    	int funId = record.featureId;
		        buffer.append(funId)
		        	.append("||").append(record.mapId)
					.append("||").append(record.operationCode)
					.append("||").append(record.operationResult)
					.append("||").append(record.entrance)
					.append("||").append(record.tabType)
					.append("||").append(record.position)
					.append("||").append(record.relatedObject)
					.append("||").append(record.adId)
					.append("||").append(record.remark);
                uploadStatistic(record.context, 103, funId, buffer);
				// The time is stored only after the upload call, so records queued between a gate
				// check and this line are not held back by it.
				StatisticsGate.getInstance(record.context).recordStatisticTime(record.operationCode);
				if (SdkLogger2.isDebugEnabled()) {
					Log.d("NotificationStatistic",
		    				"uploadStatisticData( /功能点ID : "+ funId 
		    				+ "   /统计对象(mapId) : " + record.mapId
							+ "   /操作代码 : " + record.operationCode
							+ "   /操作结果 : " + record.operationResult
							+ "   /入口 : " + record.entrance
		    				+ "   /Tab分类 : " + record.tabType
		    				+ "   /位置 : " + record.position
		    				+ "   /关联对象 : " + record.relatedObject
		    				+ "   /广告ID : " + record.adId
		    				+ "   /备注 : " + record.remark + " )");
				}
			}
		});
	}

	/**
	 * NotificationStatistic passes this as the Builder's featureId, so it becomes the funId of
	 * every upload.
	 */
	public static int getModuleId() {
		return 549;
	}
}
