/*
 * Stops the VPN when this service is started. onStartCommand binds to OpenVPNService with
 * BIND_AUTO_CREATE, which creates that service if it is not running. The connection callback then
 * turns the binder into an object with d.a.a and calls b(false) on it, logging the result.
 * onDestroy releases the binding, and onBind returns null, so other components cannot bind to this
 * service.
 */
package de.blinkt.openvpn;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.o;
import de.blinkt.openvpn.core.s;

import unnamed.SdkLogger;

public class DisconnectVPNServices extends Service {

	private de.blinkt.openvpn.core.d vpnService;

	private ServiceConnection vpnConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			vpnService = de.blinkt.openvpn.core.d.a.a(service);
			o.b(DisconnectVPNServices.this);
			// The stop call is skipped when no object was obtained from the binder.
			if (null != vpnService) {
				// Ask the bound VPN service to stop and log its answer
				try {
					SdkLogger.logDebug("停止信号" + vpnService.b(false));
				} catch (Exception e) {
					s.a(e);
					SdkLogger.logDebug("断开异常：" + e.getMessage());
				}
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared when the connection to the VPN service is lost.
			vpnService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent vpnserviceIntent = new Intent(this, OpenVPNService.class);
		vpnserviceIntent.setAction("de.blinkt.openvpn.START_SERVICE");
		// A bind is requested on every start command, all with the same connection object.
		bindService(vpnserviceIntent, vpnConnection, Context.BIND_AUTO_CREATE);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		SdkLogger.logDebug("onDestroy服务");
		unbindService(vpnConnection);
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
