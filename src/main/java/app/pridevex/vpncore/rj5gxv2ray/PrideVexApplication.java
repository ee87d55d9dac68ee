/*
 * Sets up process-wide state when the app starts. It keeps the application object and two
 * SharedPreferences handles in static fields for the static getters, initializes MMKV, then loads
 * VpnSettings and hands that one settings object to both the APK copy job and the subscription
 * updater. Every getter returns null until onCreate has run.
 */
package app.pridevex.vpncore.rj5gxv2ray;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.mmkv.MMKV;

import unnamed.ApkCopier;
import unnamed.SubscriptionUpdater;
import unnamed.VpnSettings;

public class PrideVexApplication extends Application {
    private static PrideVexApplication instance;
    private static SharedPreferences appPrefs;
    private static SharedPreferences defaultPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, so getResourceString already works for anything that onCreate
        // goes on to start.
        instance = this;
        appPrefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        MMKV.initialize(this);
        VpnSettings.instance = null;
        VpnSettings settings = VpnSettings.getInstance(this);
        ApkCopier.startCopyJob(this, settings);
        SubscriptionUpdater.launch(this, settings);
    }

    public static PrideVexApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getAppPrefs() {
        return appPrefs;
    }

    public static SharedPreferences getDefaultPrefs() {
        return defaultPrefs;
    }

    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }
}
