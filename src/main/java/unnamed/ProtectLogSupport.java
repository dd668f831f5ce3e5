/*
 * Implements the protect-log model on Android services. Logs come from ProtectLogStore, details
 * and icons from PackageManager, and sizes from AppSizeLoader. The ignore list comes from the same
 * ConfigStore key NetProtectSupport uses, a ';'-separated string edited by whole-name matching.
 * release nulls the store, so getLogs returns null afterwards.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.util.List;

public class ProtectLogSupport implements ProtectLogContract.Model {
    private final String tag = "ProtectLogSupport";

    private ProtectLogStore logStore;
    private PackageManager packageManager;

    public ProtectLogSupport() {
        logStore = ProtectLogStore.getInstance(TheApplication.getAppContext());
        packageManager = TheApplication.getAppContext().getPackageManager();
    }


    @Override
    public List<ProtectLogBean> getLogs() {
        return logStore != null ? logStore.getProtectLogs() : null;
    }

    @Override
    public void setAppIgnored(String packageName, boolean isIgnored) {
        String packages = ConfigStore.getInstance(TheApplication.getAppContext())
                .getString("key_boost_ignore_app_packages", "");
        // Whole-entry match against the ';' separated list.
        int start = (";" + packages + ";").indexOf(";" + packageName + ";");
        // start is both the padded match index and the name's start in the unpadded list: for
        // a;b;c and b it is 2. Adding appends after a ';', so a;b plus c gives a;b;c.
        if (start == -1 && isIgnored) { // 取消保护，不在保护区域就加
            if (packages.length() > 0) {
                packageName = packages + ";" + packageName;
            }
            ConfigStore.getInstance(TheApplication.getAppContext())
                    .putString("key_boost_ignore_app_packages", packageName);
        } else if (start != -1 && !isIgnored) {
            // a;b;c minus c gives a;b, because the leading ';' is dropped; a;b;c minus b gives
            // a;c; a lone a becomes empty.
            if (start + packageName.length() == packages.length()) {
                //最后一个app被取消选择
                if (start > 1) {
                    packages = packages.substring(0, start - 1);
                } else {
                    packages = packages.substring(0, start);
                }
            } else {
                packages = packages.substring(0, start)
                        + packages.substring(start + packageName.length() + 1,
                        packages.length());
            }
            ConfigStore.getInstance(TheApplication.getAppContext())
                    .putString("key_boost_ignore_app_packages", packages);
        }
    }

    @Override
    public void loadAppDetails(ProtectLogBean bean) {
        // Runs only while no icon is loaded, so each bean is looked up once; the icon is kept as a
        // strong reference.
        if (bean.appIcon == null) {
            try {
                ApplicationInfo appInfo = packageManager
                        .getApplicationInfo(bean.packageName, 0);
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(bean.packageName, 0);

                bean.appIcon = appInfo.loadIcon(packageManager);
                bean.appName = appInfo.loadLabel(packageManager).toString();
                bean.version = packageInfo.versionName;
                bean.installDate = packageInfo.firstInstallTime;
                // System or updated-system apps start out ignored and marked systemApp, which
                // loadData then leaves unchanged.
                bean.ignored = (packageInfo.applicationInfo.flags
                        & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (packageInfo.applicationInfo.flags
                        & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                bean.systemApp = bean.ignored;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadAppSize(String packageName, AppSizeLoader.SizeCallback callback) {
        AppSizeLoader loader = new AppSizeLoader(callback);
        loader.loadSize(TheApplication.getAppContext(), packageName);
    }

    @Override
    public String getIgnoredPackages() {
        // Empty when nothing has been stored.
        String packages = ConfigStore.getInstance(TheApplication.getAppContext()).getString("key_boost_ignore_app_packages", "");
        Logger.d(tag, "packages region >> " + packages);
        return packages;
    }

    @Override
    public void release() {
        logStore = null;
    }
}
