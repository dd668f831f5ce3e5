package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * 安卓系统中调整系统UI显示的帮助类
 */
public class SystemUiHelper {

    private Activity activity;
    public SystemUiHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 进入沉浸模式（隐藏状态栏）
     */
    public void enterImmersive() {
        // Set the IMMERSIVE flag.
        applyImmersiveFlags(activity.getWindow().getDecorView());
    }

    /**
     * 退出沉浸模式（显示状态栏）
     */
    public void exitImmersive() {
        applyNormalFlags(activity.getWindow().getDecorView());
    }

    private void applyImmersiveFlags(View topView) {
        // With IMMERSIVE_STICKY, a swipe reveals the bars only briefly. They hide again without
        // these flags being cleared.
        topView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide navigation bar and the status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void applyNormalFlags(View topView) {
        // setSystemUiVisibility replaces the whole flag set. Passing only LAYOUT_STABLE therefore
        // clears the hide and full-screen layout flags and brings both bars back.
        topView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
