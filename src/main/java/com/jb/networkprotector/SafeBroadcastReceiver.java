/*
 * Wraps register and unregister behind a registered flag. A call is skipped when the receiver is
 * already in the requested state or when an argument is null, and isRegistered exposes the flag.
 */
package com.jb.networkprotector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 避免重复反注册广播
 */
public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
	private boolean registered = false;

	public void register(Context context, IntentFilter intentFilter) {
		if (!registered && context != null && intentFilter != null) {
			context.registerReceiver(this, intentFilter);
			registered = true;
		}
	}

	public void unregister(Context context) {
		if (registered && context != null) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	public boolean isRegistered() {
		return registered;
	}
}
