/*
 * Shows a Wi-Fi scan outcome by choosing a fragment from the "type" value in the "result" bundle.
 * Types 1, 3, 5 and 13 get the normal result fragment; 2, 4, 11 and 12 get the broken-result
 * fragment. Either fragment receives the bundle with the static ad entrance added. The background
 * uses the unknown colours for type 11 and the safe colours otherwise. Leaving a type 2, 4 or 11
 * result uploads a quit statistic: entrance 1 for the back arrow or the home key, 2 for the back
 * key.
 */
package com.jb.networkprotector.newwifidetect.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import unnamed.AppUtils2;
import unnamed.ClickDebouncer;
import unnamed.Logger;
import unnamed.Statistics101Bean;
import unnamed.StatsUploader;
import unnamed.ViewUtils;
import unnamed.WifiBrokenResultFragment;
import unnamed.WifiResultFragment;

public class WiFiScanResultActivity extends BaseActivity {
    /**
     * It stays 0 when there is no "result" bundle and becomes -1 when the bundle has no "type".
     */
    private int resultType;
    private ClickDebouncer clickGuard;
    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS. Its reason extra tells a home-key press apart from
     * opening recent apps, and only the home key is acted on.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonExtraKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                // The foreground check ties the report to this app being on screen when the home
                // key is pressed.
                if (TextUtils.equals(reason, homeKeyValue) && AppUtils2.isAppInForeground(WiFiScanResultActivity.this, getPackageName())) {
                    if (isBrokenResult()) {
                        reportBrokenQuit(1);
                    }
                } else if (TextUtils.equals(reason, recentAppsValue)) {

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.activity_wifi_result, null));

        ImageView backButton = (ImageView) findViewById(R.id.flow_daily_detail_iv_back);
        View rootView = findViewById(R.id.rl_root);
        clickGuard = new ClickDebouncer();
        Bundle extras = getIntent().getBundleExtra("result");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (extras != null) {
            // The entrance is added before the bundle is handed to a fragment, so the fragment
            // reads whatever setAdEntrance last stored.
            extras.putInt("ad_entrance", WifiResultFragment.adEntrance);
            resultType = extras.getInt("type", -1);

            // A type not listed adds no fragment and leaves the transaction uncommitted, so the
            // content area stays empty.
            switch (resultType) {
                case 1:
                case 3:
                case 5:
                case 13:
                    WifiResultFragment resultFragment = new WifiResultFragment();
                    resultFragment.setArguments(extras);
                    transaction.add(R.id.wifi_result_aty_content, resultFragment);
                    transaction.commit();
                    break;
                case 2:
                case 4:
                case 11:
                case 12:
                    WifiBrokenResultFragment brokenFragment = new WifiBrokenResultFragment();
                    brokenFragment.setArguments(extras);
                    transaction.add(R.id.wifi_result_aty_content, brokenFragment);
                    transaction.commit();
                    break;
            }
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps within the debounce window on the same view id are ignored, so
                    // only one statistic and one finish() run per tap burst.
                    if (!clickGuard.isFastClick(v.getId())) {
                        if (isBrokenResult()) {
                            reportBrokenQuit(1);
                        }
                        finish();
                    }
                }
            });
        }
        int[] colors = null;
        if (resultType == 11) {
            int[] num = new int[2];
            int color1 = ViewUtils.getColor(TheApplication.getAppContext(), R.color.home2_bg_unknown_start_color);
            num[0] = color1;
            int color2 = ViewUtils.getColor(TheApplication.getAppContext(), R.color.home2_bg_unknown_end_color);
            num[1] = color2;
            colors = num;
        } else {
            int[] num = new int[2];
            int color1 = ViewUtils.getColor(TheApplication.getAppContext(), R.color.home2_bg_safe_start_color);
            num[0] = color1;
            int color2 = ViewUtils.getColor(TheApplication.getAppContext(), R.color.home2_bg_safe_end_color);
            num[1] = color2;
            colors = num;
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setGradientType(1);
        drawable.setGradientCenter(0.5f, 0.3f);
        // The width becomes the gradient radius, using the same fallback query as in SingleTest.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        if (width <= 0) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            width = windowManager.getDefaultDisplay().getWidth();
            if (width <= 0) {
                rootView.setBackgroundResource(R.color.home2_bg_safe_start_color);
            }
        }
        drawable.setGradientRadius(width);
        ViewUtils.setBackground(rootView, drawable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Entrance 2 marks the hardware back key; the default handling then closes the
            // activity.
            if (isBrokenResult()) {
                reportBrokenQuit(2);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isBrokenResult() {
        // Only types 2, 4 and 11 count here, and they alone trigger quit statistics.
        if (resultType == 2 || resultType == 4 || resultType == 11) {
            return true;
        } else {
            return false;
        }
    }

    private void reportBrokenQuit(int entrance) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "t000_scan_broken_quit";
        bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(bean);
        Logger.error("devuser", "WIFI_RESULT_SCAN_ERROR_QUIT : entrance " + entrance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so home-key reports arrive only while
        // the activity is in front.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes a static field shared by every result screen. It affects only activities whose
     * onCreate runs after the call.
     */
    public static void setAdEntrance(int entrance) {
        WifiResultFragment.adEntrance = entrance;
    }
}
