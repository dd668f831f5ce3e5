package com.tortetix.http.common;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The "device" JSON the services read: this device's facts, then the caller's entries over them. */
public class DeviceBuilder {

    public static JSONObject build(Context context, Map<String, Object> extra) throws JSONException {
        JSONObject device = new JSONObject();
        // ANDROID_ID can be null, and JSONObject.put with null removes the key, so "did" is then
        // absent.
        device.put("did", Machine.getDeviceId(context));
        // Locale.US keeps the upper-casing independent of the device language.
        device.put("country", Machine.getCountryFromSim(context).toUpperCase(Locale.US));
        device.put("lang", Locale.getDefault().getLanguage());
        device.put("pkg_name", context.getPackageName());
        device.put("cversion", Machine.getAppVersion(context));
        device.put("cversion_name", Machine.getVersionName(context));
        device.put("platform", 1);
        device.put("sys_version", Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);
        // Caller entries are put last, so an extra key such as "model" replaces the device value.
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                device.put(entry.getKey(), entry.getValue());
            }
        }
        return device;
    }
}
