/*
 * Starts activities from an action and a URI string, returning success as a boolean and printing
 * launch errors instead of throwing them.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentLauncher {
	
	/**
	 * 打开指定Url
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean viewUrl(Context context, String url) {
		// A null or empty URL returns false without attempting a launch.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		
		return startIntent(context, Intent.ACTION_VIEW, url, null);
	}

	/**
	 * 打开一个Intent
	 * @param context
	 * @param action
	 * @param data
	 * @param packageName
	 * @return
	 */
	public static boolean startIntent(Context context, String action, String data, String packageName) {
		boolean result = true;
		try {
			Uri uri = Uri.parse(data);
			Intent intent = new Intent(action, uri);
			if (!TextUtils.isEmpty(packageName)) {
				intent.setPackage(packageName);
			}
			// Starting an activity from a non-Activity context, such as an application or service
			// context, requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
			if (!Activity.class.isInstance(context)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			result = false;
			e.printStackTrace();
		} catch (Throwable e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
}
