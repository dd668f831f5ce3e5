/*
 * Keeps a fixed map from Android permissions to display-name string resources, and its keys define
 * which permissions count as known. Around that map it reads a package's requested permissions
 * from PackageManager, filters and sorts them in three priority tiers, diffs two permission
 * arrays, and checks whether a newer array adds a known permission. The map is filled once in the
 * constructor, and every public method synchronizes on the instance.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.StringRes;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.evrotia.commerce.ad.AdSdkApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PermissionManager {

	/**
	 * Values are the string resource ids returned by getNameResId.
	 */
	private HashMap<String, Integer> permissionNames = new HashMap<>();

	public PermissionManager() {
		permissionNames.put(Manifest.permission.WRITE_CONTACTS, R.string.permission_name_write_contacts);
		permissionNames.put(Manifest.permission.CALL_PHONE, R.string.permission_name_call_phone);
		permissionNames.put(Manifest.permission.PROCESS_OUTGOING_CALLS, R.string.permission_name_outgoing_call);
		// The call-log permission constants exist only from JELLY_BEAN, so on older devices
		// neither call-log permission is known.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			permissionNames.put(Manifest.permission.WRITE_CALL_LOG, R.string.permission_name_write_call_log);
		}
		permissionNames.put(Manifest.permission.SEND_SMS, R.string.permission_name_send_sms);

		permissionNames.put(Manifest.permission.CAMERA, R.string.permission_name_camera);
		permissionNames.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_name_location);

		permissionNames.put(Manifest.permission.READ_SMS, R.string.permission_name_read_sms);
		permissionNames.put(Manifest.permission.RECEIVE_SMS, R.string.permission_name_receive_sms);
		permissionNames.put(Manifest.permission.READ_CONTACTS, R.string.permission_name_read_contacts);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			permissionNames.put(Manifest.permission.READ_CALL_LOG, R.string.permission_name_read_call_log);
		}
		permissionNames.put(Manifest.permission.GET_ACCOUNTS, R.string.permission_name_get_account);

		permissionNames.put(Manifest.permission.INTERNET, R.string.permission_name_internet);
	}

	/**
	 * Returns null when the package is not found; otherwise it returns whatever array
	 * PackageManager reports, which may itself be null.
	 */
	public synchronized String[] getRequestedPermissions(String packageName) {
		String[] permissions = null;
		PackageInfo packageInfo = null;
		PackageManager pm = TheApplication.getAppContext().getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			permissions = packageInfo.requestedPermissions;
		}
		return permissions;
	}

	/**
	 * Drops unknown permissions and sorts the rest by ascending getPriority, so [INTERNET, CAMERA,
	 * SEND_SMS] becomes [SEND_SMS, CAMERA, INTERNET]. Every known permission falls in tier 1 to 3,
	 * so tier 4 never appears here, and the stable sort keeps input order within a tier.
	 */
	public synchronized List<String> filterAndSortKnown(String[] requestPermissions) {
		List<String> result = new ArrayList<>();
		if (requestPermissions != null && requestPermissions.length > 0) {
			for (String permission : requestPermissions) {
				if (isKnown(permission)) {
					result.add(permission);
				}
			}
		}

        if (result.size() > 0) {
            Collections.sort(result, new Comparator<String>() {

	            @Override
	            public int compare(String lhs, String rhs) {
		            //sort by permission priority
		            return compareByPriority(lhs, rhs);
	            }

	            public int compareByPriority(String lhs, String rhs) {
		            int left = getPriority(lhs);
		            int right = getPriority(rhs);
		            if (left < right) {
			            return -1;
		            } else if (left > right) {
			            return 1;
		            } else {
			            return 0;
		            }
	            }
            });
        }
				return result;
	}

	/**
	 * Keeps source entries that are known and not in exclude, preserving order and duplicates. The
	 * exclusion match ignores case but isKnown does not, and both arrays must be non-null because
	 * both are iterated.
	 */
	public synchronized List<String> diffKnown(String[] sourcePermissions, String[] excludePermissions) {
		List<String> result = new ArrayList<>();
		String[] exclude, source;
		source = sourcePermissions;
		exclude = excludePermissions;
		for (String s : source) {
			boolean found = true;
			for (String name : exclude) {
				if (s.equalsIgnoreCase(name)) {
					found = false;
				}
			}
			if (found && isKnown(s)) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * Returns true when oldPermissions is null or newPermissions holds a known
	 * permission that oldPermissions lacks; false while ads are blocked.
	 */
	public synchronized boolean hasNewKnown(String[] oldPermissions, String[] newPermissions){
		String[] source, exclude;
		source = newPermissions;
		// Buy-user status is checked before the no-ad flag, and either one yields false before the
		// arrays are examined, so even a null oldPermissions returns false then.
		boolean buyUser = BuyChannelManager.getInstance().isBuyUser();
		if (!buyUser) {
			Logger.debug("buy_user_ad_block", "权限管理广告已屏蔽");
			return false; // 屏蔽广告
		}
		if (AdSdkApi.isNoad(TheApplication.getAppContext())) {
			Logger.debug("Ad_SDK_noad", "权限管理广告已屏蔽");
			return false; // 广告加载时进行广告屏蔽
		}
		if (oldPermissions == null) {
			return true;
		}
		exclude = oldPermissions;
		// newPermissions is iterated only once oldPermissions is non-null, and it must then be
		// non-null itself.
		for (String s : source) {
			boolean found = true;
			for (String perm : exclude) {
				if (s.equalsIgnoreCase(perm)) {
					found = false;
				}
			}
			if (found && isKnown(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matching is exact and case-sensitive, name must be non-null, and any unlisted permission
	 * falls to tier 4.
	 */
	public synchronized int getPriority(String name) {
		if (name.equals(Manifest.permission.CALL_PHONE)
				|| name.equals(Manifest.permission.WRITE_CONTACTS)
				|| name.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)
				|| name.equals(Manifest.permission.WRITE_CALL_LOG)
				|| name.equals(Manifest.permission.SEND_SMS)
				) {
			return 1;
		} else if (name.equals(Manifest.permission.CAMERA)
				|| name.equals(Manifest.permission.ACCESS_FINE_LOCATION)
				|| name.equals(Manifest.permission.READ_SMS)
				|| name.equals(Manifest.permission.RECEIVE_SMS)
				|| name.equals(Manifest.permission.READ_CONTACTS)
				|| name.equals(Manifest.permission.READ_CALL_LOG)
				|| name.equals(Manifest.permission.GET_ACCOUNTS)) {
			return 2;
		} else if (name.equals(Manifest.permission.INTERNET)) {
			return 3;
		} else {
			return 4;
		}
	}

	/**
	 * A linear scan over the keys with exact equality, which gives the same answer as containsKey.
	 */
	private synchronized boolean isKnown(String name) {
		for (String key : permissionNames.keySet()) {
			if (name.equals(key)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The map value is unboxed, so the permission must be known; an unknown one gets null from the
	 * map and unboxing it throws NullPointerException.
	 */
	@StringRes
	public synchronized int getNameResId(String permission) {
		return permissionNames.get(permission);
	}

}
