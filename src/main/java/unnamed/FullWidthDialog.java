/*
 * A dialog that sizes a caller-supplied view to the full screen width in pixels and lets its
 * height wrap the content; the padding flag goes to BaseDialog unchanged.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class FullWidthDialog extends BaseDialog {
    public FullWidthDialog(Activity activity, View view, boolean includePadding) {
        super(activity, includePadding);
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int width = metrics.widthPixels;
        setContentView(view,new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
