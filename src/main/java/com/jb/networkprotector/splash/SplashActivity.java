package com.jb.networkprotector.splash;

import android.os.Bundle;
import android.os.Handler;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

/**
 * Splash page that IndexActivity opens when it is launched with an action. It shows the app's name
 * for a moment and finishes, which returns to the home screen beneath it.
 */
public class SplashActivity extends BaseActivity {

    private static final long SHOW_TIME = 1500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // If the page was left earlier, the delayed finish still runs, and finish() on a finishing
        // activity does nothing more.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_TIME);
    }
}
