/*
 * Base for the app's dialogs, bound to the Activity that shows them. The constructors chain down
 * to one that applies a theme (by default base_dialog_theme) and makes a tap outside the dialog
 * cancel it. Helpers resize or place the window and read strings through the owner activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.jb.networkprotector.R;

public abstract class BaseDialog extends Dialog {

    protected Activity ownerActivity;

    public BaseDialog(Activity activity) {
        this(activity, false);
    }

    public BaseDialog(Activity activity, boolean isFloat) {
        this(activity, R.style.base_dialog_theme, isFloat);
    }

    public BaseDialog(Activity activity, int themeResId, boolean isFloat) {
        super(activity, themeResId);
        ownerActivity = activity;
        setCanceledOnTouchOutside(true);
    }

    public void setWindowSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    /**
     * The x and y offsets are taken relative to the given gravity; setAttributes must be called so
     * the changed parameters reach the window.
     */
    public void setWindowPosition(int dialogWindowX, int dialogWindowY, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = dialogWindowX;
        lp.y = dialogWindowY;
        window.setGravity(gravity);
        window.setAttributes(lp);
    }

    protected String getString(int resId) {
        return ownerActivity.getString(resId);
    }
}
