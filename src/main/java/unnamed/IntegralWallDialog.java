/*
 * Dialog that reuses PermissionPromptDialog and always passes true as its second constructor
 * argument.
 */
package unnamed;

import android.app.Activity;

public class IntegralWallDialog extends PermissionPromptDialog {
    public IntegralWallDialog(Activity activity) {
        super(activity, true);
    }
}
