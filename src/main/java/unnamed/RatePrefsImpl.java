/*
 * Keeps rating-flow state in the app-wide ConfigStore: success and exit-shown flags, first-install
 * and last-rate times, an appearance count and a popped flag. Each method reads or writes one
 * fixed key directly, with no caching in this class.
 */
package unnamed;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

public class RatePrefsImpl implements RateContract.RatePrefs {
    private ConfigStore prefs;

    public RatePrefsImpl() {
        prefs = ConfigStore.getInstance(TheApplication.getAppContext());
    }

    @Override
    public boolean isRateSuccess() {
        return prefs.getBoolean("key_rate_success", false);
    }

    @Override
    public boolean isRateExitShown() {

        return prefs.getBoolean("key_rate_stimeexit", false);
    }

    @Override
    public void setRateExitShown(boolean isOn) {
        prefs.putBoolean("key_rate_stimeexit", isOn);
    }

    @Override
    public void markRateSuccess() {
        prefs.putBoolean("key_rate_success", true);
    }

    @Override
    public long getFirstInstallTime() {
        // An unset key yields the current time, so a missing install time reads as just installed.
        return prefs.getLong("key_first_install_time",  System.currentTimeMillis());
    }


    @Override
    public long getRateLastTime() {
        return prefs.getLong("key_rate_last",  System.currentTimeMillis());
    }

    @Override
    public void setRateLastTime(long lastTime) {
        prefs.putLong("key_rate_last", System.currentTimeMillis());
    }

    @Override
    public void markRatePopped() {
        prefs.putBoolean("key_rate_ispop", true);
    }

    @Override
    public int getAppearTimes() {
        return prefs.getInt("key_rate_appeartimes", 0);
    }

    @Override
    public void setAppearTimes(int circle) {
        prefs.putInt("key_rate_appeartimes", circle);
    }

    @Override
    public void release() {
        // Drops the store; any method called afterwards throws NullPointerException, so this must
        // be the last call.
        prefs = null;
    }
}
