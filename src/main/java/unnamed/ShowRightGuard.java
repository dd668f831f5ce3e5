/*
 * Lets only one app using this code on a device hold the right to show notifications. It uses one
 * shared record file on external storage plus a per-app flag in SettingsManager.
 * tryAcquireShowRight checks the local flag first. It then reads the file and claims the right by
 * writing its own package name when the file is absent, or names an app that is uninstalled and
 * had not shown a notification. It also takes the right, without rewriting the file, when the file
 * already names this app. releaseShowRight later overwrites the file to mark this app as having
 * shown. Refusals are reported through NotificationStatistic.reportAvoidApp with types 1 to 3.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.evrotia.commerce.utils.AppUtils;
import com.evrotia.commerce.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 同一台设备上同一时间只能有一个App拥有通知展示权限，各App互相排斥。
 */

public class ShowRightGuard {

    /**
     外部存储下 Android/data/com.evrotia.commerce.notification/evasion
     该路径下存放着拥有展示权限的App的记录
     */
	private static String getEvasionDirPath(){
		// Though named as a directory path, the result is used as the record file itself: it is
		// created, read and overwritten as one file. Any exception while building it leaves the
		// path empty.
		String path = "";
		try {
			path = Environment.getExternalStorageDirectory() + File.separator + "Android"
					+ File.separator + "data" + File.separator + "com.evrotia.commerce.notification" + File.separator + "evasion";
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * 检查是否有展示通知权限，如果当前没有App拥有展示权限，则获取展示权限；如果没有拿到展示权限，则不展示通知。
	 */
	public synchronized static boolean tryAcquireShowRight(Context context) {
		// Without a context neither the package name nor the settings can be read, so the right is
		// refused.
		if (context == null) {
			return false;
		}
		// 首先检查是否本APP已经拥有展示权限
		if (SettingsManager.getInstance(context).isShowRightTaken()) {
			SdkLogger2.logDebug(null, "Allow start: I have taken the show right before.");
			// 本App之前已拿到展示权限
			return true;
		} else {
			// 再检查是否有其他App已经拥有展示权限，文件上的标记，由于可能卸载App，需要再检查是否可作废
			File file = new File(getEvasionDirPath());

			/* 无文件 */
			if (!file.exists()) {
				// The creation result is ignored; writeRecordFile tries creation again if needed.
				// The right is granted even when writing fails, and only the log line differs.
				FileUtils.createNewFile(file.getAbsolutePath(), true);
				if (writeRecordFile(context, file)) {
					SdkLogger2.logDebug(null, "Allow start: I am the first one.");
				} else {
					SdkLogger2.logDebug(null, "Allow start: I am the first one, but take public show right fail.");
				}
				// 记录本App已拿到展示权限
				SettingsManager.getInstance(context).markShowRightTaken();
				return true;
			}else {
                // readRecordFile returns null for an empty or unreadable file. If parsing gives no
                // record, it is treated like this app's own record, and the right is taken without
                // rewriting the file.
                ShowRightRecord record = ShowRightRecord.parse(readRecordFile(file));
                if (record == null || context.getPackageName().equals(record.getPackageName())) {
                    // 是本App，又拥有展示权限了
                    SettingsManager.getInstance(context).markShowRightTaken();
                    SdkLogger2.logDebug(null, "Allow start: I have taken the show right before.");
                    return true;
                } else {
                    // 别的App拥有权限，检查是否可作废
                    if (AppUtils.isAppExist(context, record.getPackageName())) {
                        // 记录的那个App还存在，则不可以显示
                        SdkLogger2.logDebug(null, "Not allow start: the show right has been taken by another app.");
                        // No return here: the type-1 case falls through to the shared return false
                        // below.
                        NotificationStatistic.reportAvoidApp(context, record.getPackageName(), 1);
                    } else {
                        // App已经被卸载，权限作废，拿到展示权限
                        if (record.isNotificationShown()) {
                            // 之前的App已经展示过通知，则不再展示通知了
                            SdkLogger2.logDebug(null, "Not allow start: the previous app has shown notification.");
                            NotificationStatistic.reportAvoidApp(context, record.getPackageName(), 2);
                            return false;
                        } else {
                            // Overwrites the other app's record with this app's package name.
                            if (writeRecordFile(context, file)) {
                                // 成功接管权限
                                SettingsManager.getInstance(context).markShowRightTaken();
                                SdkLogger2.logDebug(null, "Allow start: the other app that has the show right has been uninstalled.");
                                return true;
                            } else {
                                // 写入权限失败，放弃权限
                                SdkLogger2.logDebug(null, "Allow start: the other app that has the show right has been uninstalled, but take public show right fail.");
                                // The type-3 case also falls through to the final return false.
                                NotificationStatistic.reportAvoidApp(context, record.getPackageName(), 3);
                            }
                        }
                    }
                }
				return false;
			}
		}
	}
    /**
     * Sizes the buffer from available(), reads once and decodes as UTF-8. Returns null for a null
     * file, a zero-byte file or any exception.
     */
    private static String readRecordFile(File file) {
        String res = null;
        if (file != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file.getAbsoluteFile());
                int size = fis.available();
                if (size > 0) {
                    byte[] bytes = new byte[size];
                    fis.read(bytes);
                    res = new String(bytes, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Creates the file if it is missing, then truncates it, since FileOutputStream is opened
     * without append, and writes a record holding only this package name. Returns true once write
     * returns; an error on close is only printed and does not change the result.
     */
    private static boolean writeRecordFile(Context context, File file) {
        boolean res = false;
        if (context != null && file != null && (file.exists() || FileUtils.createNewFile(file.getAbsolutePath(), true))) {
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsoluteFile()), "UTF-8"));
                ShowRightRecord record = new ShowRightRecord();
                record.setPackageName(context.getPackageName());
                bw.write(record.serialize());
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    /**
     * 在记录文件中写入本App已展示过通知
     */
    public static void releaseShowRight(Context context) {
        // Not synchronized, and it does not clear the SettingsManager flag, so tryAcquireShowRight
        // keeps returning true for this app. Once this app is uninstalled, other apps see
        // notificationShown and refuse with type 2.
        if (context != null) {
            File evasionFile = new File(getEvasionDirPath());
            if (evasionFile.exists() || FileUtils.createNewFile(evasionFile.getAbsolutePath(), true)) { // 创建失败时不再重试
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(evasionFile.getAbsoluteFile()), "UTF-8"));
                    ShowRightRecord record = new ShowRightRecord();
                    record.setPackageName(context.getPackageName());
                    record.setNotificationShown(true);
                    bw.write(record.serialize());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
