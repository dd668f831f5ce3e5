/*
 * Reads and writes typed settings in the "default_cfg" SharedPreferences file, with an in-memory
 * map in front of it. The cached getters fill the map on first read, and the put methods write to
 * both the file and the map. Every method locks on the class object, so the shared singleton and
 * any separately constructed instances serialize against one another. If opening the preferences
 * fails, every getter returns its default and every put does nothing.
 */
package com.jb.networkprotector.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ConfigStore {

    private static ConfigStore instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Stores one boxed value per key, whatever its type. Reading a key as a type other than the
     * one cached, for example getInt on a key cached by getBoolean, throws ClassCastException.
     */
    private HashMap<String, Object> cache = new HashMap<>();

    public static ConfigStore getInstance(Context context) {
        synchronized (ConfigStore.class) {
            if (instance == null) {
                instance = new ConfigStore(context);
            }
            return instance;
        }
    }

    public ConfigStore(Context ctx) {
        try {
            prefs = ctx.getSharedPreferences("default_cfg", Context.MODE_APPEND);
            editor = prefs.edit();
        } catch (Exception ex) {
            prefs = null;
            editor = null;
            ex.printStackTrace();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        synchronized (ConfigStore.class) {
            boolean result = defValue;
            if (cache.containsKey(key)) {
                // Once a key is cached, the caller's defValue is ignored, even if a different
                // default was passed on the first read.
                result = ((Boolean) cache.get(key)).booleanValue();
            } else if (prefs != null) {
                result = prefs.getBoolean(key, defValue);
                cache.put(key,result);
            }
            return result;
        }
    }

    /**
     * Skips the cache and reads the persisted value, and it does not refresh the cache with what
     * it reads.
     */
    public boolean readBooleanDirect(String key, boolean defValue) {
        synchronized (ConfigStore.class) {
            boolean result = defValue;
            if (prefs != null) {
                result = prefs.getBoolean(key, defValue);
            }
            return result;
        }
    }

    public int getInt(String key, int defValue) {
        synchronized (ConfigStore.class) {
            int result = defValue;
            if (cache.containsKey(key)) {
                result = ((Integer) cache.get(key)).intValue();
            } else if (prefs != null) {
                result = prefs.getInt(key, defValue);
                cache.put(key,result);
            }
            return result;
        }
    }

    public long getLong(String key, long defValue) {
        synchronized (ConfigStore.class) {
            long result = defValue;
            if (cache.containsKey(key)) {
                result = ((Long) cache.get(key)).longValue();
            } else if (prefs != null) {
                result = prefs.getLong(key, defValue);
                cache.put(key,result);
            }
            return result;
        }
    }

    public long readLongDirect(String key, long defValue) {
        synchronized (ConfigStore.class) {
            long result = defValue;
            if (prefs != null) {
                result = prefs.getLong(key, defValue);
            }
            return result;
        }
    }

    public String getString(String key, String defValue) {
        synchronized (ConfigStore.class) {
            String result = defValue;
            if (cache.containsKey(key)) {
                result = (String) cache.get(key);
            } else if (prefs != null) {
                result = prefs.getString(key, defValue);
                // A missing key with a null default caches null, so later calls return null
                // whatever default they pass.
                cache.put(key,result);
            }
            return result;
        }
    }

    public void putBoolean(String key, boolean value) {
        synchronized (ConfigStore.class) {
            if (prefs != null && editor != null) {
                editor.putBoolean(key, value);
                // apply writes to disk asynchronously. Updating the cache straight after means the
                // next cached get sees the new value at once.
                editor.apply();
                cache.put(key,value);
            }
        }
    }

    public void putInt(String key, int value) {
        synchronized (ConfigStore.class) {
            if (prefs != null && editor != null) {
                editor.putInt(key, value);
                editor.apply();
                cache.put(key,value);
            }
        }
    }

    public void putLong(String key, long value) {
        synchronized (ConfigStore.class) {
            if (prefs != null && editor != null) {
                editor.putLong(key, value);
                editor.apply();
                cache.put(key,value);
            }
        }
    }

    public void putString(String key, String value) {
        synchronized (ConfigStore.class) {
            if (prefs != null && editor != null) {
                editor.putString(key, value);
                editor.apply();
                cache.put(key,value);
            }
        }
    }

    /**
     * Asks the preferences file only. This matches the cache because every put also writes to the
     * file.
     */
    public boolean contains(String key) {
        synchronized (ConfigStore.class) {
            if (prefs != null) {
                return prefs.contains(key);
            }
            return false;
        }
    }
}
