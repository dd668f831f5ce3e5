package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

/**
 * What differs by channel, Android version and vendor ROM: which process list and permission
 * checks apply, which settings page opens, how overlays and layouts behave.
 */
public final class ChannelUtils {

    private static final int SDK = Build.VERSION.SDK_INT;
    /**
     * Lower-cased once so the maker checks below match any case; a null field becomes empty and
     * matches nothing.
     */
    private static final String MAKER = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    private static final String BRAND = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();

    /** Android 5 and 6: other apps are seen through usage stats. */
    public static final boolean useUsageStatsProcessList = SDK >= 21 && SDK < 24;
    /** Android 7 on: the process list is limited to running services. */
    public static final boolean useAlternateProcessList = SDK >= 24;
    /**
     * This flag and the three below repeat the version splits of the two process-list flags above,
     * under other names.
     */
    public static final boolean checkProcessPermission = SDK >= 24;
    public static final boolean isAccessCheckMode = SDK >= 21 && SDK < 24;
    public static final boolean isLimitedProcessMode = SDK >= 24;
    public static final boolean isProcessCompatMode = SDK >= 21 && SDK < 24;
    /** Before Android 5 every running process can be listed. */
    public static final boolean useRunningAppsScan = SDK < 21;
    public static final boolean isNewApi = SDK >= 21;
    public static final boolean hasPublicStatsApi = SDK >= 21;
    public static final boolean useBackgroundCacheClean = SDK >= 21;
    public static final boolean supportsAppDetailsSettings = SDK >= 9;
    /**
     * True only on API 8, the one level below supportsAppDetailsSettings.
     */
    public static final boolean usesLegacyPkgExtra = SDK == 8;
    /** Without a translucent status bar there is no room to leave above the firewall guide. */
    public static final boolean isCompactLayout = SDK < 19;
    /** Android 6 on asks the user before drawing over other apps. */
    public static final boolean NEED_OVERLAY_CHECK = SDK >= 23;

    private ChannelUtils() {
    }

    public static String getProductKey(Context context) {
        return context.getString(R.string.cfg_commerce_ad_request_product_key);
    }

    public static boolean isPlayChannel() {
        // Always true while CHANNEL is "200".
        return "200".equals(ChannelHelper.CHANNEL);
    }

    public static boolean isPreloadChannel() {
        // Always false while CHANNEL is "200".
        return ChannelHelper.CHANNEL.startsWith("preload");
    }

    public static boolean isKeyguardLocked() {
        // KeyguardManager.isKeyguardLocked exists from API 16 on.
        KeyguardManager km = (KeyguardManager) TheApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    public static boolean isFirstVendorRom() {
        return MAKER.contains("xiaomi");
    }

    public static boolean isSecondVendorRom() {
        return MAKER.contains("meizu");
    }

    public static boolean isThirdVendorRom() {
        return MAKER.contains("huawei");
    }

    public static boolean isFourthVendorRom() {
        return MAKER.contains("oppo");
    }

    public static boolean isFifthVendorRom() {
        return MAKER.contains("vivo");
    }

    public static boolean isSixthVendorRom() {
        return MAKER.contains("letv") || MAKER.contains("leeco");
    }

    /**
     * Same test as isThirdVendorRom. Honor devices are matched by brand in isEmuiCompatible, not
     * by maker.
     */
    public static boolean isEmui() {
        return MAKER.contains("huawei");
    }

    public static boolean isEmuiCompatible() {
        return BRAND.contains("honor");
    }

    public static boolean isOverlayRestrictedBrand() {
        // A maker check only; the model and version checks are separate methods.
        return isFirstVendorRom() || isSecondVendorRom();
    }

    public static boolean isOverlayRestrictedModel() {
        return isFourthVendorRom() || isFifthVendorRom();
    }

    public static boolean isOverlayRestrictedVersion() {
        // API 26 is Android 8.0.
        return SDK >= 26;
    }

    /** MIUI grants the accessibility service through its own flow. */
    public static boolean useAccessibilityHelper() {
        return isFirstVendorRom();
    }

    public static boolean useAppDetailsSettings() {
        // The maker checks for "meizu", "oppo" and "vivo".
        return isSecondVendorRom() || isFourthVendorRom() || isFifthVendorRom();
    }

    public static boolean useNotificationHelper() {
        return isEmui();
    }

    public static boolean useNotificationHelperAlt() {
        return isEmuiCompatible();
    }

    public static boolean useUsageStatsHelper() {
        // Same split as hasPublicStatsApi.
        return SDK >= 21;
    }
}
