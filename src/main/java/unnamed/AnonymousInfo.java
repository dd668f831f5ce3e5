package unnamed;

/**
 * The anonymous news user that the news SDK fetched and stored.
 */
public final class AnonymousInfo {

    private AnonymousInfo() {
    }

    public static String get() {
        // Gives "" while no user name is stored.
        return PreferencesWrapper.get2("sp_go_user").getString("USER_NAME", "");
    }
}
