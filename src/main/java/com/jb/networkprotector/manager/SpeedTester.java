/*
 * Measures download speed by running 16 parallel workers that stream a configurable URL. They add
 * to a shared byte counter, while a main-thread Handler samples it every 500 ms. Each sample
 * reports the speed over that interval. After 10 seconds the average over the whole run is
 * reported and the test stops; if all 16 workers fail first, onTestFinished is reported instead.
 * stop() interrupts the workers and cancels the pending sample.
 */
package com.jb.networkprotector.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedTester {
    private ExecutorService executor;
    private long startTime;
    /**
     * Written by worker threads under the SpeedTester monitor and read on the main thread by the
     * sampler.
     */
    private volatile long bytesRead;
    private SpeedListener listener;
    private Handler handler;
    private boolean running;
    /**
     * Touched only on the main thread, and it holds the byte total at the previous sample.
     */
    private long lastBytesRead;
    /**
     * Counts workers that gave up. It reaches 16 only when every worker failed; a worker that
     * finishes its download normally does not count.
     */
    private volatile int failedThreads;

    public static SpeedTester create(SpeedListener listener) {
        return new SpeedTester(listener);
    }

    private SpeedTester(SpeedListener listener) {
        this.listener = listener;
        executor = Executors.newCachedThreadPool();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns false when a test is already running, and in that case it still posts one more
     * sampling chain.
     */
    public boolean start() {
        if (!running) {
            running = true;
            startTime = System.currentTimeMillis();
            for (int i = 0; i < 16; i++) {
                executor.execute(new DownloadWorker());
            }
            scheduleReport();
            return true;
        }
        scheduleReport();
        return false;
    }

    /**
     * shutdownNow interrupts the workers, whose read loops check the interrupt flag. The executor
     * cannot be reused, so a stopped tester needs a fresh instance from create.
     */
    public void stop() {
        executor.shutdownNow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        running = false;
    }

    private void scheduleReport() {
        long delayMillis = 500;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    long curBytes = bytesRead - lastBytesRead;
                    // delayMillis / 1000F is 0.5, so 300,000 bytes in one interval reports 600,000
                    // bytes per second.
                    long speed = (long) (curBytes / (delayMillis / 1000F));
                    listener.onProgress(speed);
                    lastBytesRead = bytesRead;
                    long now = System.currentTimeMillis();
                    if (now - startTime >= 10000) {
                        // Averages over the whole run. For example, 50,000,000 bytes after 10,200
                        // ms gives about 4,901,960 bytes per second.
                        speed = (long) (bytesRead / ((now - startTime) / 1000F));
                        listener.onSpeedCalculated(speed);
                        stop();
                    } else if (failedThreads == 16) {
                        listener.onTestFinished();
                        stop();
                    }
                }

                // stop() clears running, which ends the chain of scheduled samples.
                if (running) {
                    scheduleReport();
                }
            }
        }, delayMillis);
    }

    public interface SpeedListener {
        void onProgress(long bytesPerSec);
        void onSpeedCalculated(long bytesPerSec);
        void onTestFinished();
    }

    public class DownloadWorker implements Runnable {
        @Override
        public void run() {
            int maxRetryCount = 3;
            try {
                boolean connected = false;
                int count = 0;
                URL url = new URL(System.getProperty("speedtest.url", "http://speedtest.example/test9M"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);

                // Retries the connect up to three times on the same connection object.
                while (!connected && count < maxRetryCount) {
                    try {
                        connection.connect();
                        connected = true;
                    } catch (IOException e) {
                        count++;
                        // Only the third failure counts, and no exception follows it, so a worker
                        // that never connects is counted exactly once.
                        if (count == maxRetryCount) {
                            synchronized (SpeedTester.this) {
                                failedThreads++;
                            }
                        }
                    }
                }
                if (connected) {
                    InputStream ins = null;
                    try {
                        ins = connection.getInputStream();
                        int readCount;
                        byte[] buffer = new byte[8192];
                        while (!Thread.currentThread().isInterrupted()
                                && (readCount = ins.read(buffer)) != -1) {
                            synchronized (SpeedTester.this) {
                                bytesRead += readCount;
                            }
                        }
                    } finally {
                        if (ins != null) {
                            ins.close();
                        }
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (SpeedTester.this) {
                    failedThreads++;
                }
            }
        }
    }
}
