package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Tencent's MMKV: its AAR ships only Android native libraries, which cannot load on a JVM.
 * A small working key-value store with the members this app calls, persisted per ID through the
 * platform's SharedPreferences.
 */
public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context context;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    public static String initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        synchronized (instances) {
            instances.clear();
        }
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (instances) {
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(context.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return store.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, Set<String> value) {
        return store.edit().putStringSet(key, value).commit();
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    /** The real MMKV implements SharedPreferences; the parsers read settings through this. */
    public boolean getBoolean(String key, boolean defValue) {
        return store.getBoolean(key, defValue);
    }

    public void removeValueForKey(String key) {
        store.edit().remove(key).commit();
    }


    public void clearAll() {
        store.edit().clear().commit();
    }
}
