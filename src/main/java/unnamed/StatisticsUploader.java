/*
 * Forwards one formatted statistics line to the statistics SDK's StatisticsManager. It turns on
 * the SDK log in debug mode and picks between an option-based upload and a plain uploadStaticData
 * call.
 */
package unnamed;

import android.content.Context;

import com.gau.go.gostaticsdk.OnInsertDBListener;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.jb.ga0.commerce.util.io.StringUtils;

/**
 * 统计基类，提供基本的统计功能
 */
public abstract class StatisticsUploader {

	/**
	 * 提交统计信息
	 * @param params 可选，params[0] 为 Boolean，作为上传选项的值
	 */
    protected static void uploadStatistic(Context context, int moduleId,
                                             int funId, StringBuffer record, Object... params) {
        if (SdkLogger2.isDebugEnabled()) {
            StatisticsManager.getInstance(context).enableLog(true);
        }
        // isOptionUploadEnabled returns false, so only the else branch runs.
        if (isOptionUploadEnabled(funId)) {
            OptionBean optionBean = new OptionBean(3, true);
            StatisticsManager.getInstance(context).uploadStaticDataForOptions(
                    moduleId, funId, StringUtils.toString(record), null, optionBean);

        } else {
            // params[0] must be a Boolean or the cast throws. StatisticsTask passes no params, so
            // its uploads take the plain uploadStaticData path.
            if (params.length > 0) {
                Boolean forceUploadThisTime = (Boolean) params[0];
                OptionBean optionBean = new OptionBean(0,
                        forceUploadThisTime);
                StatisticsManager.getInstance(context).uploadStaticDataForOptions(
                        moduleId, funId, StringUtils.toString(record), null, optionBean);

            } else {
                StatisticsManager.getInstance(context).uploadStaticData(moduleId,
                        funId, StringUtils.toString(record), (OnInsertDBListener) null);

            }

        }

	}

    /**
     * 检查该能否走新的option机制上传
     */
    private static boolean isOptionUploadEnabled(int funId) {
        // Returns false for every funId.
        return false;
    }
}
