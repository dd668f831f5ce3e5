/*
 * Registers a UserPresentReceiver for ACTION_SCREEN_ON on the application context when init first
 * creates the single instance; finalize unregisters it when the application and receiver are
 * present.
 */
package com.jb.networkprotector.function.fakefullscreen;

import android.content.Intent;
import android.content.IntentFilter;

import com.jb.networkprotector.TheApplication;

/**
 * 注册ACTION_SCREEN_ON广播接收器
 */
public class ScreenOnReceiverRegistrar {
    private static ScreenOnReceiverRegistrar instance;
    // 接收器
    private UserPresentReceiver receiver = new UserPresentReceiver();

    /**
     * Only the first call registers; later calls find the instance and do nothing.
     */
    public static void init() {
        if (instance == null) {
            instance = new ScreenOnReceiverRegistrar();
        }
    }

    private ScreenOnReceiverRegistrar() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        TheApplication.getInstance().registerReceiver(receiver, filter);
    }

    @Override
    protected void finalize() throws Throwable {
        if (TheApplication.getInstance() != null && receiver != null) {
            TheApplication.getInstance().unregisterReceiver(receiver);
        }
        super.finalize();
    }

}
