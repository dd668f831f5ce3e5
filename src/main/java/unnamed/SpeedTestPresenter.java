/*
 * Runs one speed measurement as a two-state machine, IDEL and START_SCAN. attach wires in the view
 * and the dependencies. The view's isStarted call starts a SpeedTester, whose listener callbacks
 * feed progress and the final speed back to the view and save the result. A 7-second timeout ends
 * the test with the last progress value. The final-speed and timeout paths call isStarted again,
 * which returns the machine to IDEL so later tester callbacks are ignored.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.jb.networkprotector.manager.SpeedTester;
import com.jb.networkprotector.newwifidetect.result.WiFiScanResultBean;

import unnamed.WifiSecurityContracts.Dependencies;
import unnamed.WifiSecurityContracts.Presenter;
import unnamed.WifiSecurityContracts.View2;

public class SpeedTestPresenter implements Presenter, SpeedTester.SpeedListener {
	private static final int IDEL = 0;
	private static final int START_SCAN = 5;
	private View2 view;
	private Dependencies model;
	private SpeedTester scanner;
	private Handler handler;
	private WifiInfo wifiInfo;
	private int state = IDEL;
	private long lastSpeed = 0l;

	@Override
	public boolean attach(View2 testUi, Dependencies testService) {
		if (testUi != null && testService != null && state == IDEL) {
			view = testUi;
			model = testService;
			handler = model.createHandler();
			wifiInfo = model.getWifiConnectionInfo();
			return true;
		}
		return false;
	}

	@Override
	public boolean isStarted() {
		state = nextState();
		return startIfReady();
	}

	@Override
	public void stop() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (scanner != null) {
			scanner.stop();
			scanner = null;
		}
		if (view != null) {
			view = null;
		}
		if (model != null) {
			model = null;
		}
		state = IDEL;
	}

	@Override
	public WiFiScanResultBean getScanResult() {
		// The summary is the SSID with quote characters removed, and lastSpeed goes in through
		// setTimestamp. With no WifiInfo, the bean is returned unfilled.
		WiFiScanResultBean result = new WiFiScanResultBean();
		if (wifiInfo != null) {
			String bssid = "";
			String ssid = wifiInfo.getSSID();
			if (!TextUtils.isEmpty(ssid)) {
				bssid = ssid.replace("\"", "");
			}
			result.setEnabled(true);
			result.setTimestamp(lastSpeed);
			result.setSummary(bssid);
		}
		return result;
	}

	@Override
	public void onSpeedCalculated(long speed) {
		// Mobile results are keyed by line id and Wi-Fi results by BSSID. Either save happens only
		// if a WifiInfo was captured at attach.
		if (state == START_SCAN) {
			cancelTimeout();
			lastSpeed = speed;
			if (view != null) {
				view.showFinalSpeed(speed);
				if (wifiInfo != null) {
					String bssid = wifiInfo.getBSSID();
					if (view.isMobileTest()) {
						model.saveMobileSpeed(model.getMobileLineId(), lastSpeed);
					} else {
						model.saveWifiSpeed(wifiInfo.getBSSID(), lastSpeed);
					}
				}

                isStarted();
			}
		}
	}

	@Override
	public void onTestFinished() {
		// Like onSpeedCalculated, but reports the last progress speed instead of a new one.
		if (state == START_SCAN) {
			cancelTimeout();
			if (view != null) {
				view.showFinalSpeed(lastSpeed);
				if (wifiInfo != null) {
					String bssid = wifiInfo.getBSSID();
					if (view.isMobileTest()) {
						model.saveMobileSpeed(model.getMobileLineId(), lastSpeed);
					} else {
						model.saveWifiSpeed(wifiInfo.getBSSID(), lastSpeed);
					}
				}
                isStarted();
			}
		}
	}

	@Override
	public void onProgress(long speed) {
		if (state == START_SCAN) {
			lastSpeed = speed;
			if (view != null) {
				view.showSpeed(speed);
			}
		}
	}

	@Override
	public void release() {
		if (model != null && wifiInfo != null) {
			model.saveWifiSpeed(wifiInfo.getBSSID(), lastSpeed);
		}
		if (view != null) {
			view.stop();
		}
	}

	/**
	 * The scanner is created once and reused. The 7000 ms timeout goes on the handler that
	 * cancelTimeout clears.
	 */
	private void startScan() {
		if (state == START_SCAN) {
			if (scanner == null) {
				scanner = model.createSpeedTester(this);
			}
			scanner.start();
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onScanTimeout();
					}
				}, 7000l);
			}
		}
	}

	/**
	 * Runs only while view and model are attached. It saves under the BSSID whenever one is
	 * non-empty, whether or not the test is in mobile mode.
	 */
	private void onScanTimeout() {
		if (view != null && model != null) {
            view.showFinalSpeed(lastSpeed);
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
                model.saveWifiSpeed(wifiInfo.getBSSID(), lastSpeed);
            }
            isStarted();
        }
	}

	private void cancelTimeout() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private boolean startIfReady() {
		switch (state) {
		case START_SCAN:
			startScan();
			return true;
		}
		return false;
	}

	private int nextState() {
		switch (state) {
		case IDEL:
			return START_SCAN;
	
		}
		return IDEL;
	}

}
