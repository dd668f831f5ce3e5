/*
 * Supplies the client parameters that the commerce update base class asks for. Most values are
 * fixed or read from a string resource. The install time is lazily stored in a private preferences
 * file on first request and then read back, so every later call returns the same value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.evrotia.commerce.dyload.update.AbsClientParams;

public class CommerceClientParams extends AbsClientParams {

    private Context context;
    private SharedPreferences prefs;

    public CommerceClientParams(Context context) {
        super();
        this.context = context;
        // The preferences file is opened once here and reused by the install-time helpers below.
        prefs = this.context.getSharedPreferences("mytest", Context.MODE_PRIVATE);
    }

    /**
     * Reads the id through the application context rather than the context passed to the
     * constructor.
     */
    @Override
    public String getCid() {
        Context context = TheApplication.getAppContext();
        return context.getString(R.string.cfg_commerce_cid);
    }

    @Override
    public String getEntranceId() {
        return "1";
    }

    @Override
    public boolean getIsUpgrade() {
        return false;
    }

    /**
     * On the first call the current time is saved and then read back, so the first and later calls
     * go through the same read path.
     */
    @Override
    public long getInstalledTime() {
        if (!hasInstalledTime()) {
            saveInstalledTime(System.currentTimeMillis());
        }
        return readInstalledTime();
    }

    private boolean hasInstalledTime() {
        return prefs.contains("installed_time");
    }

    private long readInstalledTime() {
        return prefs.getLong("installed_time", 0);
    }

    private void saveInstalledTime(long time) {
        // commit() writes synchronously, so the value is stored before readInstalledTime() runs on
        // the next line of getInstalledTime().
        prefs.edit()
                .putLong("installed_time", time)
                .commit();
    }
}
