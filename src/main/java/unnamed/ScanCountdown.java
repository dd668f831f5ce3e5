package unnamed;

import android.os.CountDownTimer;

/**
 * Shared countdown until free VPN data can be claimed again; ticks once a second with the seconds
 * left.
 */
public class ScanCountdown {
    private static ScanCountdown instance;
    /**
     * One listener at a time; setting a new one replaces the old.
     */
    private CountdownListener listener;
    private CountDownTimer timer;

    public interface CountdownListener {
        void onTick(long tick);

        void onFinish();
    }

    public static synchronized ScanCountdown getInstance() {
        if (instance == null) {
            instance = new ScanCountdown();
        }
        return instance;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * True before the first start and again once a countdown has finished.
     */
    public boolean isIdle() {
        return timer == null;
    }

    public void startCountdown(long millis) {
        // A restart cancels the running timer, so only one countdown ticks at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    // Seconds left, rounded down: 2500 ms gives 2.
                    listener.onTick(millisUntilFinished / 1000L);
                }
            }

            @Override
            public void onFinish() {
                timer = null;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }
}
