/*
 * Defines the protect-log screen's parts. The model supplies stored logs, package details, sizes
 * and the ignore list; the presenter marks and forwards ignore changes; the view shows the logs.
 */
package unnamed;

import java.util.List;

public interface ProtectLogContract {

    interface Model {

        // Log 查询
        List<ProtectLogBean> getLogs();

        void loadAppDetails(ProtectLogBean app);

        String getIgnoredPackages();

        // 设置应用是否“不防护”
        void setAppIgnored(String packageName, boolean isIgnored);

        void loadAppSize(String packageName, AppSizeLoader.SizeCallback callback);

        void release();

    }

    interface Presenter {

        void loadData();

        void onAppIgnoreChanged(AppNetworkBean app);

        void release();
    }

    interface View2 {

        void showLogs(List<ProtectLogBean> logBeans);
    }

}
