// Stand-in for SwipeBackLayout's SwipeBackActivityHelper: a() on create, b() on post-create, c() gives the layout.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {
    private final Activity activity;
    private SwipeBackLayout layout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void a() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackground(null);
        layout = new SwipeBackLayout(activity);
    }

    public void b() {
        layout.attachToActivity(activity);
    }

    public SwipeBackLayout c() {
        return layout;
    }
}
