/*
 * Static helpers for the proxies: one gives an intent's extras a chosen class loader so parcelled
 * plugin classes can be read, and two check whether this process holds a set of runtime
 * permissions.
 */
package com.evrotia.commerce.tokencoin.proxy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.ReflectUtil;

import java.lang.reflect.Field;

public class Util {
    public static void setIntentClassLoader(Intent intent, ClassLoader classLoader) {
        // A null intent or one without extras needs no class loader and is left untouched.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        intent.getExtras().setClassLoader(classLoader);
        try {
            // Reflection also sets mClassLoader on the Bundle held in the intent's mExtras field,
            // so the loader applies to the intent's own extras; any reflection failure is only
            // printed.
            Object mExtras = ReflectUtil.getValue(intent, "mExtras");
            Field field = ReflectUtil.getField(Bundle.class, "mClassLoader");
            field.setAccessible(true);
            field.set(mExtras, classLoader);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean checkPermission(Context context, String[] permissions) {
        if (permissions == null) {
            throw new IllegalArgumentException("permissions is null");
        }
        // An empty array leaves res true, so no permissions counts as granted; the loop stops at
        // the first denied entry.
        boolean res = true;
        for (String permission : permissions) {
            if (checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                res = false;
                LogUtils.d("tokencoin", permission + " is not granted");
                break;
            }
        }
        return res;
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Checks the current process's pid and uid, returning PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return context.checkPermission(permission,  Process.myPid(), Process.myUid());
    }

}
