package unnamed;

/**
 * Preference keys of the full-screen locker.
 */
public class LockerPrefs {
    public static final String KEY_USE_SYSTEM_WALLPAPER = "key_use_system_wallpaper";
}
