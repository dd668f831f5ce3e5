/*
 * Two static checks of this app's own settings. One scans the enabled-accessibility-services
 * setting for BoostAccessibilityService; the other reads app op 24 through AppOpsManager.checkOp,
 * called by reflection. Both return false on any lookup failure.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.networkoptimization.accessibility.BoostAccessibilityService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OptimizeHelper {
    /**
     * 判断本应用的辅助功能服务是否已开启
     */
    public static boolean isAccessibilityEnabled() {
        // Builds "package/qualified.ClassName", the form used for entries in the colon-separated
        // enabled_accessibility_services setting.
        String service = TheApplication.getAppContext().getPackageName() + "/" + BoostAccessibilityService.class.getCanonicalName();
        // Stays 0 if the setting is missing, and 0 counts as disabled.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    TheApplication.getAppContext().getContentResolver(),
                    "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            Logger.e("OptimizeHelper", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                ':');

        // Only the value 1 leads to the service-list scan; any other value returns false.
        if (accessibilityEnabled == 1) {
            Logger.i("OptimizeHelper", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    TheApplication.getAppContext().getContentResolver(),
                    "enabled_accessibility_services");
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    // Compared without case against each colon-separated entry; for example
                    // "x/A:pkg/B" is checked as "x/A", then "pkg/B".
                    if (accessibilityService
                            .equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }

        } else {
            Logger.i("OptimizeHelper", "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    public static boolean isOverlayAllowed() {
        // Only MODE_ALLOWED counts as allowed. Every other mode, and -1, the failure value of
        // checkOp, counts as not allowed.
        return checkOp(TheApplication.getAppContext(), 24) == AppOpsManager.MODE_ALLOWED;
    }

    // 通过反射调用 AppOpsManager.checkOp，失败时返回 -1
    private static int checkOp(Context context, int op) {
        // Below API 19 the op is not read and the result is -1.
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            // "appops" is the system service name for AppOpsManager; checkOp(int, int, String) is
            // looked up on its runtime class.
            Object object = context.getSystemService("appops");
            Class c = object.getClass();
            try {
                Class[] arrayOfClass = new Class[3];
                arrayOfClass[0] = Integer.TYPE;
                arrayOfClass[1] = Integer.TYPE;
                arrayOfClass[2] = String.class;
                Method method = c.getDeclaredMethod("checkOp", arrayOfClass);
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = op;
                // Outside an incoming binder call, getCallingUid returns this process's own uid.
                arrayOfObject[1] = Binder.getCallingUid();
                arrayOfObject[2] = context.getPackageName();
                int invokeCode = (Integer) method.invoke(object, arrayOfObject);
                return invokeCode;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}
