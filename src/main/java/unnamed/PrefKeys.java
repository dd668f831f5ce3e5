package unnamed;

/**
 * Keys of ConfigStore entries that more than one screen reads.
 */
public final class PrefKeys {

    /**
     * This is the stored key. Renaming it drops the setting users already saved.
     */
    public static final String KEY_FOLLOW_SYSTEM = "key_follow_system";

    private PrefKeys() {
    }
}
