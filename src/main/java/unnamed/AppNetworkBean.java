/*
 * Holds one installed app's identity, metadata, ignore and system flags, and a snapshot of its
 * download and upload speed for the protect screens.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * 已安装App的模型类，记录了某时刻该App的网速。
 */
public class AppNetworkBean implements Cloneable{
    public int uid;
    public String packageName;
    /**
     * Weak so that holding a bean does not keep its icon Drawable alive; readers check get() for
     * null, as the list adapter and info dialog do.
     */
    public WeakReference<Drawable> iconRef;
    public long downloadSpeed;
    public long uploadSpeed;
    public String appName;
    public String version;
    public long storageSize;
    public long installDate;

    public boolean ignored;

    public boolean systemApp;

    @Override
    public String toString() {
        return "AppNetworkBean{" +
                "uid=" + uid +
                ", mPackageName='" + packageName + '\'' +
                ", mDrawableWeakReference=" + iconRef +
                ", mDownloadSpeed=" + downloadSpeed +
                ", mUploadSpeed=" + uploadSpeed +
                ", mAppName='" + appName + '\'' +
                ", version='" + version + '\'' +
                ", storageSize=" + storageSize +
                ", installDate='" + installDate + '\'' +
                '}';
    }

    /**
     * Builds the copy field by field without super.clone, so no CloneNotSupportedException can
     * arise. The copy shares the same icon WeakReference and String objects as the original. A
     * ProtectLogBean comes back as a plain AppNetworkBean without its extra fields.
     */
    @Override
    public Object clone() {
        AppNetworkBean clone = new AppNetworkBean();
        clone.uid = uid;
        clone.packageName = packageName;
        clone.iconRef = iconRef;
        clone.downloadSpeed = downloadSpeed;
        clone.uploadSpeed = uploadSpeed;
        clone.appName = appName;
        clone.version = version;
        clone.storageSize = storageSize;
        clone.installDate = installDate;
        clone.ignored = ignored;
        clone.systemApp = systemApp;

        return clone;
    }
}
