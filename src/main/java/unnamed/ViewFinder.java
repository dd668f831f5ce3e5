package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * findViewById with the cast done by the compiler.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException at the caller's assignment,
     * not here. An unknown id returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Dialog dialog, int id) {
        return (T) dialog.findViewById(id);
    }

    /**
     * The findView overloads only forward to find for the same receiver.
     */
    public static <T extends View> T findView(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T findView(Dialog dialog, int id) {
        return find(dialog, id);
    }

    /**
     * Returns a plain View with no cast.
     */
    public static View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }
}
