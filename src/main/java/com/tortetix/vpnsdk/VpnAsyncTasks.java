/*
 * Runs storage reads on the executor from ExecutorHolder and posts each result to the main thread
 * through a shared Handler, so the callbacks run on the main thread. A missing result takes a
 * separate path: the map read calls onStart and the string read calls onError.
 */
package com.tortetix.vpnsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.ExecutorHolder;
import unnamed.MapCallback;
import unnamed.StringCallback;
import unnamed.VpnStorage;

/**
 * 异步非阻塞方式读取，结果回调到主线程.
 */

public class VpnAsyncTasks {

    /**
     * Bound to the main looper, so each posted Runnable runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Map异步读取
     *
     * @param context  上下文
     * @param fileName 文件名
     * @param key      键
     * @param callback 回调
     */
    public static void queryMapAsync(final Context context, final String fileName, final String key, final MapCallback callback) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The read runs on the executor thread; only the callback is posted back to the
                // main thread.
                final HashMap<String, Object> map = VpnStorage.readVpnConfig(context, fileName, key);
                // A null map is reported through onStart, not as an error, and an empty map still
                // counts as a result.
                if (null == map) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback may be null; the read still happens and its result is
                            // dropped.
                            if (null != callback) {
                                callback.onStart();
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onResult(map);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * String异步读取
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void queryStringAsync(final Context context, final StringCallback callback) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String result = VpnStorage.loadVpnInfo(context);
                // Null and empty strings both count as failure and give onError with code -1,
                // empty texts and a bare Exception.
                if (TextUtils.isEmpty(result)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onError(-1, "", "", new Exception());
                            }
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                }
            }
        });
    }

}
