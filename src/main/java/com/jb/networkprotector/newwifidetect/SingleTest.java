/*
 * An activity that hosts one test fragment, chosen by the "type" extra, over a gradient
 * background. The fragment sets pageType, and back-key and home presses use it to upload a
 * statistic whose operate id depends on the page, with entrance 2 for back or 3 for home. While
 * alive, it listens for Wi-Fi and connectivity broadcasts and calls the listener set through
 * setStateListener whenever Wi-Fi is disabling or disabled.
 */
package com.jb.networkprotector.newwifidetect;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.SafeBroadcastReceiver;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;

import unnamed.Statistics101Bean;
import unnamed.SpeedTestFragment;
import unnamed.StatsUploader;
import unnamed.ViewUtils;
import unnamed.WifiDetectFragment;
import unnamed.WifiSecurityTestFragment;

public class SingleTest extends BaseActivity {
    /**
     * True when the "from" extra is "mobile"; hosted fragments read it through isFromMobile.
     */
    private boolean fromMobile = false;
    private SafeBroadcastReceiver wifiReceiver;
    private View rootView;
    private WifiStateListener stateListener;
    /**
     * 1 = connection detection, 2 = security, 3 = speed. It stays 1 if the type extra matches none
     * of these.
     */
    private int pageType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_test);
        String type = getIntent().getStringExtra("type");
        String from = getIntent().getStringExtra("from");
        if ("mobile".equals(from)) {
            fromMobile = true;
        }
        showFragment(type);
        registerWifiReceiver();
        rootView = findViewById(R.id.ll_root);
        // Two colours, start and end, from the safe palette feed the gradient.
        int[] colors = {ViewUtils.getColor(TheApplication.getAppContext(), R.color.home2_bg_safe_start_color),
                ViewUtils.getColor(TheApplication.getAppContext(), R.color.home2_bg_safe_end_color)};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setGradientType(1);
        drawable.setGradientCenter(0.5f, 0.3f);
        // The display width in pixels becomes the gradient radius, with the centre half-way across
        // and 30% down. For example, a 1080px width gives a 1080px radius, reaching both screen
        // edges from the centre.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        if (width <= 0) {
            // A second width query through the window service is made when the activity's window
            // manager reports no width.
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            width = windowManager.getDefaultDisplay().getWidth();
            if (width <= 0) {
                rootView.setBackgroundResource(R.color.home2_bg_safe_start_color);
            }
        }
        drawable.setGradientRadius(width);
        ViewUtils.setBackground(rootView, drawable);
    }

    private void registerWifiReceiver() {
        // The receiver ignores the intent contents and reads the current Wi-Fi state, so any of
        // the three registered actions triggers a check.
        wifiReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = AppServices.getInstance().getSystemServices().getWifiManager().getWifiState();
                if (state == WifiManager.WIFI_STATE_DISABLING || state == WifiManager.WIFI_STATE_DISABLED) {
                    if (stateListener != null) {
                        stateListener.onWifiStateChanged();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration uses the application context and is guarded against double registration.
        // onDestroy must unregister with the same context.
        if (!wifiReceiver.isRegistered()) {
            wifiReceiver.register(getApplicationContext(), intentFilter);
        }
    }

    private void showFragment(String type) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A switch on a null String throws NullPointerException, so the "type" extra must be
        // present. An unmatched value commits an empty transaction.
        switch (type) {
            case "connected":
                pageType = 1;
                fragmentTransaction.replace(R.id.fl_single_container, new WifiDetectFragment());
                break;
            case "speed":
                pageType = 3;
                fragmentTransaction.replace(R.id.fl_single_container, new SpeedTestFragment());
                break;
            case "security":
                pageType = 2;
                fragmentTransaction.replace(R.id.fl_single_container, new WifiSecurityTestFragment());
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() is also called after the default back handling, which ends the activity even if
        // super did not.
        finish();
    }

    public boolean isFromMobile() {
        return fromMobile;
    }

    public void setStateListener(WifiStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only when it was registered, so a later call cannot unregister
        // twice.
        if (wifiReceiver != null) {
            if (wifiReceiver.isRegistered()) {
                wifiReceiver.unregister(getApplicationContext());
                wifiReceiver = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The statistic is uploaded before the default key handling runs, with entrance 2 marking
        // the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (pageType) {
                case 1:
                    reportAnimStop(2);
                    break;
                case 2:
                    reportAnimExit(2);
                    break;
                case 3:
                    reportAnimQuit(2);
                    break;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onHomePressed() {
        super.onHomePressed();
        // Home presses report the same page-specific events with entrance 3.
        switch (pageType) {
            case 1:
                reportAnimStop(3);
                break;
            case 2:
                reportAnimExit(3);
                break;
            case 3:
                reportAnimQuit(3);
                break;
        }
    }

    private void reportAnimStop(int entrance) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_detect_ani_qui";
        bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(bean);
    }

    private void reportAnimExit(int entrance) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_detect_ani_exit";
        bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(bean);
    }

    private void reportAnimQuit(int entrance) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_detect_ani_quit";
        bean.entrance = String.valueOf(entrance);
        StatsUploader.upload101(bean);
    }

    /**
     * Implemented by the hosted fragment, which gets a callback when Wi-Fi turns off while the
     * page is open.
     */
    public interface WifiStateListener {
        void onWifiStateChanged();
    }
}
