package unnamed;

import android.content.Context;

/**
 * Looks up a string resource by its name; an unknown name gives "".
 */
public class ResourceUtils {
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // An id of 0 means no such resource, and getString would throw on it.
        return id == 0 ? "" : context.getString(id);
    }
}
