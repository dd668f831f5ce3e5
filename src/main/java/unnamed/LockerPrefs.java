package unnamed;

/**
 * Preference keys of the full-screen locker.
 */
public class LockerPrefs {
    /** The "follow the system wallpaper" choice, which the wallpaper settings store under this key. */
    public static final String KEY_USE_SYSTEM_WALLPAPER = PrefKeys.KEY_FOLLOW_SYSTEM;
}
