/*
 * Implements the hotspot support interface on top of Android system services. It reads the
 * access-point config and state, and switches the access point, by reflectively calling hidden
 * WifiManager methods; each failure is logged and turned into null, false or 4. It also counts
 * reachable hosts listed in the kernel ARP table, checks mobile data and SIM readiness, turns
 * station Wi-Fi on, and posts runnables through a Handler on the main looper. After
 * releaseHandler, postToMain silently drops everything.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Locale;

public class HotspotSupport implements HotspotContract.Support {

  /**
   * Bound to the main looper so that runnables posted from worker threads run on the UI thread. It
   * is set to null by releaseHandler.
   */
  private Handler mainHandler;
  private final String tag ="HotspotSupport";

  public HotspotSupport() {
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public WifiConfiguration getWifiApConfig() {

    WifiConfiguration localWifiConfiguration = null;
    WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
    try {
      // Looked up by name at runtime; any failure, whether lookup, access or invocation, is logged
      // and null is returned.
      Method getConfig = wifiManager.getClass().getMethod("getWifiApConfiguration");
      localWifiConfiguration = (WifiConfiguration) getConfig.invoke(wifiManager);
    } catch (Exception localException) {
      Logger.logException(this.getClass().toString(), "", localException);
    }

    return localWifiConfiguration;
  }

  @Override
  public int getWifiApState() {
    return readWifiApState();
  }

  public int readWifiApState() {
    WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
    // Starts at 4, and the catch block sets 4 again, so 4 is returned whenever the reflective call
    // fails.
    int i = 4;
    try {
      Method method = wifiManager.getClass().getMethod("getWifiApState");
      i = (Integer) method.invoke(wifiManager);

      // Values of 10 or more are brought down by 10; for example, 13 becomes 3, the same value
      // onApStateChanged compares against.
      if (i >= 10) {
        i = i - 10;
      }
    } catch (Exception localException) {
      Logger.logException(this.getClass().toString(), "", localException);
      i = 4;
    }
    return i;
  }

  @Override
  public boolean enableWifiAp(WifiConfiguration cfg, boolean isEnabled) {
    WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
    boolean bool = false;
    try {
      // Station Wi-Fi is turned off only when enabling; disabling leaves it as it is.
      if (isEnabled) {
        wifiManager.setWifiEnabled(false);
      }

      Method method = wifiManager.getClass().getMethod("setWifiApEnabled", new Class[]{WifiConfiguration.class, boolean.class});
      // Returns the reflective call's own boolean result, or false if any step throws.
      bool = ((Boolean) method.invoke(wifiManager, cfg, isEnabled)).booleanValue();
    } catch (Exception localException) {
      Logger.logException(this.getClass().toString(), "", localException);
    }
    return bool;
  }

  @Override
  public void releaseHandler() {
    if (mainHandler != null) {
      // Passing null removes every pending callback and message, including device counts that are
      // still queued.
      mainHandler.removeCallbacksAndMessages(null);
      mainHandler = null;
    }
  }

  @Override
  public void postToMain(Runnable r) {
    // After releaseHandler, or for a null runnable, the post is silently dropped.
    if (mainHandler == null || r == null) {
      return;
    }

    mainHandler.post(r);
  }

  /**
   * 读取ARP表，统计可达的已连接设备数
   */
  @Override
  public int countConnectedDevices() {
    BufferedReader reader = null;
    int i = 0;

    try {
      // Reads each line of the ARP table and counts rows whose fourth column matches a
      // colon-separated MAC pattern and whose IP answers within 300 ms. The header row fails the
      // pattern. The probes block, so each unreachable row can add up to 300 ms; an interrupt
      // returns 0, and an exception returns the count reached so far.
      reader = new BufferedReader(new FileReader("/proc/net/arp"));

      String line = reader.readLine();
      while (line != null) {
        if (Thread.currentThread().isInterrupted()) {
          return 0;
        }

        // Columns are separated by runs of spaces, so items[0] is the IP address and items[3] is
        // the hardware address.
        String[] items = line.split(" +");
        if (items != null && items.length >= 4 && items[3].matches("..:..:..:..:..:..")) {

          InetAddress addr = InetAddress.getByName(items[0]);
          if (addr.isReachable(300)) {
            i++;
          }
        }

        line = reader.readLine();
      }
      return i;
    } catch (Exception ex) {
      Logger.error(getClass().toString(), ex.toString());
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
          Logger.error(getClass().toString(), ex.getMessage());
        }
      }
    }

    return i;
  }

  @Override
  public boolean isMobileDataAvailable() {
    boolean result = false;
    Context context = TheApplication.getAppContext();
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

    // Returns true only when the active network is mobile and available; the network's flags are
    // logged in that case.
    if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
            && activeNetworkInfo.isAvailable()) {

      Logger.debug(tag ,
              String.format(Locale.getDefault() ,
              "Available >> %b ," +
                      "mIsConnected >> %b ," +
                      "isConnectedOrConnecting >> %b ," +
                      "isFailover >> %b ," +
                      "isRoaming >> %b" ,
              activeNetworkInfo.isAvailable() , activeNetworkInfo.isConnected() ,
                      activeNetworkInfo.isConnectedOrConnecting() ,
                      activeNetworkInfo.isFailover() ,
                      activeNetworkInfo.isRoaming()));
      result = true;
    } else {
      Logger.debug(tag , "activeNetworkInfo == null");
      result = false;
    }

    return result;
  }

  @Override
  public boolean isSimReady() {
    TelephonyManager telephonyManager = AppServices.getInstance().getSystemServices().getTelephonyManager();
    // A missing telephony service, or any SIM state other than SIM_STATE_READY, gives false.
    return (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
  }

  @Override
  public void enableWifi() {
    WifiManager manager = AppServices.getInstance().getSystemServices().getWifiManager();
    // Wi-Fi is enabled only when it is off, so repeated calls are no-ops.
    if (manager != null && !manager.isWifiEnabled()) {
      manager.setWifiEnabled(true);
    }
  }
}
