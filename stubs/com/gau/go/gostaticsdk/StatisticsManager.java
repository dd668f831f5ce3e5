// Stand-in for the maker's statistics SDK: keeps every record it is handed in a local SQLite store and uploads nothing.
package com.gau.go.gostaticsdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gau.go.gostaticsdk.beans.OptionBean;

import java.util.Arrays;
import java.util.UUID;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static StatisticsManager sInstance;
    private static String sBasicInfo = "";

    private final SQLiteOpenHelper mStore;
    private boolean mLog;

    private StatisticsManager(Context context) {
        mStore = new SQLiteOpenHelper(context.getApplicationContext(), "gostatistics.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, "
                        + "data TEXT, options TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Product facts stored with the basic-info records. */
    public static void initBasicInfo(String packageName, String channel, String productKey, String providerAuthority) {
        sBasicInfo = packageName + "||" + channel + "||" + productKey + "||" + providerAuthority;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager(context);
        }
        return sInstance;
    }

    /** This install's statistics id, made once and kept in the app's preferences. */
    public static synchronized String getGOID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gostatistics", Context.MODE_PRIVATE);
        String goid = prefs.getString("goid", null);
        if (goid == null) {
            goid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("goid", goid).apply();
        }
        return goid;
    }

    public void enableLog(boolean enable) {
        mLog = enable;
    }

    public void upLoadStaticData(String data) {
        store(data, null, null);
    }

    public void upLoadStaticData(int moduleId, int funId, String data) {
        store(moduleId + "||" + funId + "||" + data, null, null);
    }

    public void uploadStaticData(int moduleId, int funId, String data, OnInsertDBListener listener) {
        store(moduleId + "||" + funId + "||" + data, null, listener);
    }

    public void uploadStaticDataForOptions(int moduleId, int funId, String data, OnInsertDBListener listener,
            OptionBean... options) {
        store(moduleId + "||" + funId + "||" + data, Arrays.toString(options), listener);
    }

    public void upLoadBasicInfoStaticData(String funId, String channelName, boolean isUpgrade, boolean isBasic,
            String testGroup, boolean isNewUser, int channelTag, String channelId, String data) {
        store(funId + "||" + sBasicInfo + "||" + channelName + "||" + isUpgrade + "||" + isBasic + "||" + testGroup
                + "||" + isNewUser + "||" + channelTag + "||" + channelId + "||" + data, null, null);
    }

    private void store(String data, String options, OnInsertDBListener listener) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("data", data);
        values.put("options", options);
        synchronized (this) {
            mStore.getWritableDatabase().insert("records", null, values);
        }
        if (mLog) {
            Log.d(TAG, "stored: " + data);
        }
        if (listener != null) {
            listener.onInsertToDBFinish();
        }
    }
}
