package app.pridevex.vpncore.rj5gxv2ray.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.AppUtils;
import unnamed.StringDecoder;

/**
 * (PrefUtil) Wrapper class for SharedPreferences.
 */
public class PrefUtil {
    public static final String tag = StringDecoder.decode("", "");
    public Object owner;
    /**
     * Class SharedPreferences reference.
     */
    public final SharedPreferences prefs;

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public PrefUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Removes a shared pref by the given key name.
     *
     * @param key The key name of the pref.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        String.format(StringDecoder.decode("", ""), key);
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes a shared pref by the key built from the given key name and
     * package name.
     *
     * @param key         The key name of the pref.
     * @param packageName The package name used to build the stored key.
     */
    public void removeScoped(String key, String packageName) {
        SharedPreferences.Editor editor = prefs.edit();
        String prefKey = buildKey(key, packageName);
        String.format(StringDecoder.decode("", ""), prefKey);
        editor.remove(prefKey);
        editor.apply();
    }

    /**
     * Gets a boolean pref by the given key or the given default value.
     *
     * @param key          The key name of the pref.
     * @param defaultValue Value returned if the pref is missing or not a boolean.
     * @return The pref key's boolean value or the default value.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean value;
        try {
            value = prefs.getBoolean(key, defaultValue);
            String.format(StringDecoder.decode("", ""), key, value);
            return value;
        } catch (ClassCastException e) {
            String.format(StringDecoder.decode("", ""), key);
            return defaultValue;
        }
    }

    /**
     * Gets a pref with a String value by the given key.
     *
     * @param key The key name of the pref.
     * @return The pref key's String value, or null if none is found or the
     * stored value is not a String.
     */
    public String getString(String key) {
        String value;
        try {
            value = prefs.getString(key, null);
            String.format(StringDecoder.decode("", ""), key, value);
            return value;
        } catch (ClassCastException e) {
            String.format(StringDecoder.decode("", ""), key);
            return null;
        }
    }

    /**
     * Gets a String pref stored under the key built from the given key and
     * package name.
     *
     * @param key         The key of the pref.
     * @param packageName The package name used to build the stored key.
     * @return The pref key's String value, or null if none is found or the
     * stored value is not a String.
     */
    public String getScopedString(String key, String packageName) {
        String value;
        try {
            value = prefs.getString(buildKey(key, packageName), null);
            String.format(StringDecoder.decode("", ""), owner, value);
            return value;
        } catch (ClassCastException e) {
            StringDecoder.decode("", "");
            return null;
        }
    }

    public final String buildKey(String word, String keyString) {
        return String.format(StringDecoder.decode("", ""), keyString, word);
    }

    /**
     * Writes a boolean value into SharedPreferences under specified key.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        String.format(StringDecoder.decode("", ""), key, value);
        editor.apply();
    }

    /**
     * Writes a String value into SharedPreferences under specified key.
     *
     * @param key   The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        String.format(StringDecoder.decode("", ""), key, AppUtils.maskText(value));
        editor.apply();
    }

    /**
     * Writes a String value into SharedPreferences under the key built from
     * the given key and package name, to avoid collision with other
     * preference names.
     *
     * @param key         The name of the preference to modify.
     * @param packageName The package name used to build the stored key.
     * @param value       The new value for the preference.
     */
    public void putScopedString(String key, String packageName, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        String prefKey = buildKey(key, packageName);
        String.format(StringDecoder.decode("", ""), prefKey, value);
        editor.putString(prefKey, value);
        editor.apply();
    }

    public static native String Ap(String first, String second);

    public static native String DeEx(String value);

    public static native String EnEx(String value);

    public static native String Nx(String first, String second);

    public static native String PbX(String first, String second);

    public static native String aBx(Context context);

    public static native String aX(Context context);

    public static native String dX(String value);

    public static native String deS(String value);

    public static native String eX(String value);

    public static native String enS(String value);

    public static native String sEn(String first, String second);

    public static native String sN(String first, String second);

    public static native String xO(String first, String second);

    public static native String xQ(String first, String second);
}
