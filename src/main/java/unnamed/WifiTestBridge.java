/*
 * Supplies the presenter's platform dependencies: a main-looper Handler, the current Wi-Fi
 * connection info, and a SpeedTester bound to a listener. It also stores results as SpeedRecord
 * entries stamped with the current time.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.SpeedTester;
import com.jb.networkprotector.manager.SpeedTester.SpeedListener;

import unnamed.WifiSecurityContracts.Dependencies;

public class WifiTestBridge implements Dependencies {
	
	@Override
	public Handler createHandler() {
		return new Handler(Looper.getMainLooper());
	}
	
	@Override
	public WifiInfo getWifiConnectionInfo() {
		return AppServices.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
	}

	@Override
	public SpeedTester createSpeedTester(SpeedListener l) {
		// Returns null for a null listener instead of creating a tester.
		if (l != null) {
			return SpeedTester.create(l);
		}
		return null;
	}

	@Override
	public void saveWifiSpeed(String bssid, long speed) {
		SpeedRecord record = new SpeedRecord();
		record.speed = speed;
		record.connectionId = bssid;
		record.testTime = System.currentTimeMillis();
		AppServices.getInstance().getConnectionSpeedStore().saveConnectionSpeed(record);
		// Posted after each stored record; saveMobileSpeed does the same with a line id as the
		// connection id.
		TheApplication.getEventBus().post(new BoolBox(false));
	}

	@Override
	public void saveMobileSpeed(String lineId, long speed) {
		SpeedRecord record = new SpeedRecord();
		record.speed = speed;
		record.connectionId = lineId;
		record.testTime = System.currentTimeMillis();
		AppServices.getInstance().getConnectionSpeedStore().saveConnectionSpeed(record);
		TheApplication.getEventBus().post(new BoolBox(false));
	}
	
	@Override
	public String getMobileLineId() {
		TelephonyManager manager = AppServices.getInstance().getSystemServices().getTelephonyManager();
		String number = manager.getLine1Number();
		// Falls back to the device id when no line number is available.
		if (TextUtils.isEmpty(number)) {
			number = manager.getDeviceId();
		}
		return number;
	}
	
}
