/*
 * Central settings store for a VPN client, backed by two SharedPreferences files: the
 * application's app preferences (prefs/editor) and its default preferences
 * (controlPrefs/controlEditor). getInstance lazily builds one shared object whose constructor
 * fills these static fields, so it must run before any method that reads them. Most members are
 * single-key getters and setters. The rest derive values by chaining AppUtils transforms over
 * stored strings, substituting placeholders with parts of the current host, comparing stored
 * values against decrypted constants, or assembling a tunnel config from stored JSON. Setters
 * write through the shared editors and apply() each change asynchronously.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.content.ContextCompat;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;
import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Everything except connectivityManager lives in static fields, so every instance and the static
 * PendingIntent helpers see the same preferences, editors and context.
 */
public class VpnSettings {
    /**
     * Assigned only by getInstance; once set it is never replaced, so the first caller's
     * constructor decides the connectivityManager in use.
     */
    public static VpnSettings  instance;
    /**
     * Holds connection-profile values such as hosts, payloads, DNS, ports and session flags;
     * values stored here must be read back from prefs, not controlPrefs, or the getter sees its
     * default.
     */
    public static SharedPreferences        prefs;
    /**
     * Created once and reused by every setter; each put is followed by apply(), which also commits
     * any other pending edit on the same editor.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Holds app-level options such as theme, run mode, retry counts, tokens and notice text,
     * written through controlEditor.
     */
    public static SharedPreferences        controlPrefs;
    public static SharedPreferences.Editor controlEditor;
    /**
     * Replaced on every getInstance call, so the color getters and logVersion use the most recent
     * caller's context.
     */
    public static Context                  appContext;
    public final ConnectivityManager connectivityManager;
    /**
     * Last message recorded by logNetworkChange; it starts null, so the first call always logs.
     */
    public static       String           lastNetworkState;
    /**
     * When null, createActivityPendingIntent returns null and createPendingIntent falls back to
     * the default component intent.
     */
    public static        Class            activityClass;

    /**
     * Normally run once through getInstance; constructing again would replace the shared editors
     * and context seen by every other user of the statics.
     */
    public VpnSettings(Context context) {
        appContext = context;
        prefs = PrideVexApplication.getAppPrefs();
        controlPrefs = PrideVexApplication.getDefaultPrefs();
        editor = prefs.edit();
        controlEditor = controlPrefs.edit();
        // The system service name comes from StringDecoder; logNetworkChange depends on this
        // field, and the cast throws ClassCastException if the returned service is of another
        // type.
        connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode("", ""));

    }

    public static void setActivityClass(Class activityClass) {
        VpnSettings.activityClass = activityClass;
    }

    /**
     * Builds an intent for a component named by the package name plus a decoded suffix, tagged
     * with one decoded extra. REORDER_TO_FRONT brings an existing instance of that activity
     * forward instead of stacking a new one; with request code 0 and no update flag, repeated
     * calls resolve to the same PendingIntent.
     */
    public static PendingIntent createDefaultPendingIntent(Context context) {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, context.getPackageName() + StringDecoder.decode("", "")));
        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the shared instance, creating it on first use. The context is stored again on every
     * call even when the instance already exists, so later callers replace the context used for
     * resource and color lookups.
     */
    public static VpnSettings getInstance(Context context) {
        if (instance == null) {
            instance = new VpnSettings(context);
        }
        appContext = context;
        return instance;
    }

    /**
     * Tries the activityClass-based intent first and falls back to createDefaultPendingIntent when
     * that returns null.
     */
    public static PendingIntent createPendingIntent(Context context) {
        PendingIntent pendingIntent = createActivityPendingIntent(context);
        return pendingIntent != null ? pendingIntent : createDefaultPendingIntent(context);
    }

    /**
     * Returns null when activityClass is unset or when building the intent throws; in that case
     * the exception message is logged with the caller context's class name.
     */
    public static PendingIntent createActivityPendingIntent(Context context) {
        try {
            if (activityClass != null) {
                Intent activityIntent = new Intent(context, activityClass);
                try {
                    // Reads two public static fields on the activity class by reflection: the
                    // first gives the extra's name, the second a number stored as an Integer
                    // extra. A missing field, null value or non-numeric text is swallowed by the
                    // inner catch, and the intent is still built without that extra.
                    String key = Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString();
                    String value = Objects.requireNonNull(activityClass.getField(StringDecoder.decode("", "")).get(null)).toString();
                    activityIntent.putExtra(key, Integer.valueOf(Integer.parseInt(value)));
                } catch (Exception ignored) {
                }
                // NEW_TASK lets this start from a non-activity context such as a service;
                // SINGLE_TOP reuses the activity when it is already on top.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                // request code 0, so the latest extra value is delivered.
                return PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } catch (Exception ex) {
            Logger.error(context.getClass().getCanonicalName() + StringDecoder.decode("", "") + ex.getMessage());
        }
        return null;
    }


    /**
     * Empty when nothing is stored; a non-string value under this key makes getString throw
     * ClassCastException, which is rethrown unchecked.
     */
    public String getAuthToken() {
        try {
            return controlPrefs.getString(SettingKeys.firstStringConstant, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always logs the version label through Logger.info, and adds a formatted line with the host
     * alias and version only when the alias differs from a decoded constant.
     */
    public void logVersion() {
        Logger.info(StringDecoder.decode("", ""), appContext.getResources().getString(R.string.versionLabel));
        if (!getHostAlias().equals(StringDecoder.decode("", ""))){
            Logger.log(String.format(StringDecoder.decode("", ""), getHostAlias(), appContext.getResources().getString(R.string.versionLabel)));
        }
    }

    /**
     * Describes the active network, or gives a fixed decoded message when there is none, and logs
     * the text only when it differs from the last recorded state or forceLog is set. The state is
     * updated on every call, logged or not, so a run of identical states produces one log line.
     */
    public void logNetworkChange(boolean forceLog) {
        String message;
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                message = StringDecoder.decode("", "");
            } else {
                String subtypeName = networkInfo.getSubtypeName();
                // Null subtype and extra info are replaced with empty text so String.format does
                // not print the word null for them.
                if (subtypeName == null) {
                    subtypeName = "";
                }
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo == null) {
                    extraInfo = "";
                }

                // Format the network info
                message = String.format(StringDecoder.decode("", ""),
                                        networkInfo.getTypeName(),
                                        networkInfo.getDetailedState(),
                                        extraInfo,
                                        subtypeName);
            }
        } catch (Exception e) {
            // A failure while reading the network turns the exception message into the state text,
            // so errors also go through the change check below.
            message = e.getMessage();
        }
        if (forceLog || !message.equals(lastNetworkState)) {
            Logger.log(message);
        }
        lastNetworkState = message;
    }

    /**
     * Splits both versions on a decoded separator, skips the equal leading segments, then compares
     * the first differing pair as integers; true means the first argument ranks above the second.
     * Example: 1,2,10 against 1,2,9 stops at index 2, and 10 > 9 gives true. When one is a prefix
     * of the other the longer wins, so 1,2,1 against 1,2 is true, and equal versions give false.
     */
    public boolean isVersionNewer(String currentVersion, String newVersion) {
        String[] current = currentVersion.split(StringDecoder.decode("", ""));
        String[] latest = newVersion.split(StringDecoder.decode("", ""));

        int i = 0;
        // Equality here is textual, so segments 01 and 1 stop the loop; their numeric comparison
        // then gives 0 and the method returns false.
        while (i < current.length && i < latest.length && current[i].equals(latest[i])) {
            i++;
        }

        if (i < current.length && i < latest.length) {
            // Only the first differing segment is parsed; Integer.valueOf throws
            // NumberFormatException if it is not numeric.
            int diff = Integer.signum(Integer.valueOf(current[i]).compareTo(Integer.valueOf(latest[i])));
            return diff > 0;
        }

        return Integer.signum(current.length - latest.length) > 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Compares the token from getDecodedToken with a constant decrypted by CipherUtil using the
     * key hex-decoded from CipherUtil.KEY_HEX. A read or decrypt failure surfaces as an unchecked
     * RuntimeException rather than false.
     */
    public boolean isAuthOk() {
        try {
            String key1 = getDecodedToken();
            String key2 = CipherUtil.decrypt(StringDecoder.decode("", ""), AppUtils.hexDecode(CipherUtil.KEY_HEX));
            return key1.equals(key2);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same pattern as isAuthOk but tests encodeBase64(), the stored certificate value passed
     * through formatDate, against a decrypted constant; isOnline calls this and so inherits its
     * exceptions.
     */
    public boolean isAuthValid() {
        try {
            return encodeBase64().equals(CipherUtil.decrypt(StringDecoder.decode("", ""), AppUtils.hexDecode(CipherUtil.KEY_HEX)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean isUdpEnabled() {
        return controlPrefs.getBoolean(SettingKeys.KEY_UDP_ENABLED, false);
    }

    public String getServerAddress() {
        return controlPrefs.getString(SettingKeys.KEY_SERVER_ADDRESS, "");
    }

    /**
     * Returns the normalized stored header unchanged when it already contains a decoded marker;
     * otherwise appends a decoded separator, the server display name, a space, the resolved server
     * name and a newline. The stored value is re-read and normalized at each use rather than kept
     * in a local.
     */
    public String getLogHeader() {
        if (AppUtils.normalize(prefs.getString(SettingKeys.KEY_LOG_HEADER, "")).contains(StringDecoder.decode("", ""))) {
            return AppUtils.normalize(prefs.getString(SettingKeys.KEY_LOG_HEADER, ""));
        }

        return AppUtils.normalize(prefs.getString(SettingKeys.KEY_LOG_HEADER, "")) + StringDecoder.decode("", "") + getServerDisplay() + " " + resolveSetting(SettingKeys.KEY_SERVER_NAME) + "\n";
    }

    /**
     * Applies unscramble, decode, normalize, then unwrap to the stored host, innermost first;
     * getServerDisplay and getHeaderValue run the same chain on their own keys.
     */
    public String getFormattedHost() {
        return AppUtils.unwrap(AppUtils.normalize(AppUtils.decode(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_HOST, "")))));
    }

    /**
     * Gives empty text when the log header contains a decoded marker. Otherwise, if the resolved
     * payload lacks a decoded marker, it formats the first two parts of the title; if the payload
     * has it, it formats the resolved host and port, then the payload itself, each followed by a
     * newline.
     */
    public String getFormattedHostList() {
        if (getLogHeader().contains(StringDecoder.decode("", "")))
            return "";

        String payload = resolveSetting(SettingKeys.KEY_PAYLOAD);
        // The no-marker branch reads namePair[0] and namePair[1], so the title must split into at
        // least two parts or an ArrayIndexOutOfBoundsException is thrown.
        String[] namePair = getTitle().split(StringDecoder.decode("", ""));

        StringBuilder buffer = new StringBuilder();

        if (!payload.contains(StringDecoder.decode("", ""))) {
            buffer.append(String.format(StringDecoder.decode("", ""), namePair[0], namePair[1]));
            buffer.append("\n");
        } else {
            buffer.append(String.format(StringDecoder.decode("", ""), resolveSetting(SettingKeys.KEY_HOST), resolveSetting(SettingKeys.KEY_PORT)));
            buffer.append("\n");
            buffer.append(payload);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * True when the stored network IP equals a decoded constant; isNameEmpty and isPasswordEmpty
     * make the same test on the secret key and password key.
     */
    public boolean isCustomEmpty() {
        return getNetworkIp().equals(StringDecoder.decode("", ""));
    }

    public boolean isNameEmpty() {
        return getSecretKey().equals(StringDecoder.decode("", ""));
    }

    public boolean isPasswordEmpty() {
        return getPasswordKey().equals(StringDecoder.decode("", ""));
    }

    /**
     * Read from prefs, not controlPrefs, under a decoded key, false when absent; isCustomDefault
     * returns this value.
     */
    public Boolean getUseCustom() {
        return prefs.getBoolean(StringDecoder.decode("", ""), false);
    }

    public String getTitle() {
        return controlPrefs.getString(SettingKeys.KEY_TITLE, StringDecoder.decode("", ""));
    }

    /**
     * Concatenates secret key, password key and network IP in that order; getAltSummary puts the
     * network IP before the password key.
     */
    public String getConfigSummary() {
        return getSecretKey() + getPasswordKey() + getNetworkIp();
    }

    public String getAltSummary() {
        return getSecretKey() + getNetworkIp() + getPasswordKey();
    }


    /**
     * Decides from run mode, log header and payload, in that order. Modes 1 and 8 refuse before
     * anything else, and since getRunMode defaults to 1 an unset mode refuses too. A log header
     * containing a decoded marker then refuses even for mode 4, which otherwise always allows.
     * Every other mode, including 5, allows only when the resolved payload lacks a decoded marker.
     */
    public boolean isTunnelAllowed() {
        if (getRunMode() == 1) {
            return false;
        }

        if (getRunMode() == 8) {
            return false;
        }

        if (getLogHeader().contains(StringDecoder.decode("", "")))
            return false;

        if (getRunMode() == 4) {
            return true;
        }

        // The payload goes through resolveSetting, so its host placeholders are substituted before
        // the marker test.
        String payload = resolveSetting(SettingKeys.KEY_PAYLOAD);
        boolean filtered = !payload.contains(StringDecoder.decode("", ""));
        if (getRunMode() == 5) {

            return filtered;
        }

        getRunMode();
        return filtered;
    }

    public String getServerDisplay() {
        return AppUtils.unwrap(AppUtils.normalize(AppUtils.decode(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_SERVER, "")))));
    }

    /**
     * Maps a setting key to its effective value: some keys are read raw, some go through AppUtils
     * transforms, and some are built from getCurrentHost split on a decoded separator. Any key not
     * matched below falls through to the raw prefs string, empty when absent.
     */
    public String resolveSetting(String configKey) {
        if (configKey.equals(SettingKeys.KEY_SERVER)) {
            // Part 0 of the current host serves as the server address here and in the payload,
            // header and host rules below.
            return getCurrentHost().split(StringDecoder.decode("", ""))[0];
        } else if (configKey.equals(SettingKeys.KEY_PRIMARY_DNS)) {
            return AppUtils.normalize(AppUtils.decode(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_PRIMARY_DNS, ""))));
        } else if (configKey.equals(SettingKeys.KEY_SECONDARY_DNS)) {
            return AppUtils.normalize(AppUtils.decode(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_SECONDARY_DNS, ""))));
        } else if (configKey.equals(SettingKeys.KEY_PAYLOAD)) {
            // With proxy enabled, both placeholders in the payload become the formatted stored
            // host; otherwise both become part 0 of the current host.
            if (isProxyEnabled()) {
                return AppUtils.normalize(prefs.getString(SettingKeys.KEY_PAYLOAD, "")).replace(StringDecoder.decode("", ""), getFormattedHost()).replace(StringDecoder.decode("", ""), getFormattedHost());
            } else {
                return AppUtils.normalize(prefs.getString(SettingKeys.KEY_PAYLOAD, "")).replace(StringDecoder.decode("", ""), getCurrentHost().split(StringDecoder.decode("", ""))[0]).replace(StringDecoder.decode("", ""), getCurrentHost().split(StringDecoder.decode("", ""))[0]);
            }
        } else if (configKey.equals(SettingKeys.KEY_HEADER_VALUE)) {
            // The header value gets the same two substitutions as the non-proxy payload, whatever
            // the proxy setting.
            return getHeaderValue().replace(StringDecoder.decode("", ""), getCurrentHost().split(StringDecoder.decode("", ""))[0]).replace(StringDecoder.decode("", ""), getCurrentHost().split(StringDecoder.decode("", ""))[0]);
        } else if (configKey.equals(SettingKeys.KEY_HOST)) {
            // This rule is the reverse of the payload rule: with proxy enabled the current host's
            // part 0 is returned, otherwise the formatted stored host.
            if (isProxyEnabled()) {

                return getCurrentHost().split(StringDecoder.decode("", ""))[0];
            }
            return getFormattedHost();
        } else if (configKey.equals(SettingKeys.KEY_CA_CERT)) {
            return AppUtils.normalize(prefs.getString(SettingKeys.KEY_CA_CERT, ""));
        } else if (configKey.equals(SettingKeys.KEY_NETWORK_NAME)) {
            return AppUtils.normalize(prefs.getString(SettingKeys.KEY_NETWORK_NAME, ""));
        } else if (configKey.equals(SettingKeys.KEY_NAME_PREFIX)) {
            return AppUtils.normalize(prefs.getString(SettingKeys.KEY_NAME_PREFIX, ""));
        } else if (configKey.equals(SettingKeys.KEY_NAME_SUFFIX)) {
            return AppUtils.normalize(prefs.getString(SettingKeys.KEY_NAME_SUFFIX, ""));
        } else if (configKey.equals(SettingKeys.KEY_NOTICE_TEXT)) {
            String noticeText = AppUtils.normalize(prefs.getString(SettingKeys.KEY_NOTICE_TEXT, ""));

            // Removes every occurrence of a decoded token from the notice text; when the token is
            // absent the text is returned as read.
            if (noticeText.contains(StringDecoder.decode("", "")))
                noticeText = noticeText.replace(StringDecoder.decode("", ""), "");

            return noticeText;
        } else if (configKey.equals(SettingKeys.KEY_SERVER_NAME)) {
            // The stored index picks an entry of SERVER_NAME_CHOICES, and an index outside that
            // array throws ArrayIndexOutOfBoundsException. When the chosen entry equals a decoded
            // constant, part 1 of the current host is returned instead, which requires
            // getCurrentHost to split into at least two parts.
            String[] names = SettingKeys.SERVER_NAME_CHOICES;
            if (names[prefs.getInt(SettingKeys.KEY_SERVER_NAME_INDEX, 0)].equals(StringDecoder.decode("", ""))) {
                return getCurrentHost().split(StringDecoder.decode("", ""))[1];
            }

            return names[prefs.getInt(SettingKeys.KEY_SERVER_NAME_INDEX, 0)];
        } else if (configKey.equals(SettingKeys.KEY_PORT)) {
            // Same pattern for ports: a choice equal to a decoded constant means the free-form
            // port saved by setPort is used, with a decoded default.
            String[] names = SettingKeys.PORT_CHOICES;

            if (names[prefs.getInt(SettingKeys.KEY_PORT_INDEX, 0)].equals(StringDecoder.decode("", ""))) {
                return prefs.getString(SettingKeys.KEY_PORT, StringDecoder.decode("", ""));
            }

            return names[prefs.getInt(SettingKeys.KEY_PORT_INDEX, 0)];
        } else {
            return prefs.getString(configKey, "");
        }
    }

    /**
     * Defaults to 5 when unset; getMaxRetries and getRetryCount default to 2 and 3 in the same
     * way.
     */
    public int getLocalPort() {
        return controlPrefs.getInt(SettingKeys.KEY_LOCAL_PORT, 5);
    }

    public String getStatusText() {
        return controlPrefs.getString(SettingKeys.KEY_STATUS_TEXT, "");
    }

    public void setMaxRetries(int maxRetries) {
        controlEditor.putInt(SettingKeys.KEY_MAX_RETRIES, maxRetries).apply();
    }

    public int getMaxRetries() {
        return controlPrefs.getInt(SettingKeys.KEY_MAX_RETRIES, 2);
    }

    /**
     * The decrypted default is computed before getString runs, so a decrypt failure throws even
     * when a certificate is stored. setCertificate and setUserCertificate both write this key, and
     * getStatusWithSpace reads it without decrypting anything.
     */
    public String getCertificate() {
        try {
            return controlPrefs.getString(SettingKeys.firstStringConstant1, CipherUtil.decrypt(StringDecoder.decode("", ""), AppUtils.hexDecode(CipherUtil.KEY_HEX)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the same key and eager decrypted default as getCertificate, then passes the result
     * through the client activity's formatDate; any failure is rethrown as RuntimeException.
     */
    public String encodeBase64() {
        try {
            return OpenVPNClient.formatDate(controlPrefs.getString(SettingKeys.firstStringConstant1, CipherUtil.decrypt(StringDecoder.decode("", ""), AppUtils.hexDecode(CipherUtil.KEY_HEX))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Chooses an encoded string and key according to isNameEmpty and returns their decoded text.
     */
    public String getStateLabel() {
        String encoded;
        String key;
        if (isNameEmpty()) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }

    public void setFullscreen(boolean fullscreen) {
        controlEditor.putBoolean(SettingKeys.KEY_FULLSCREEN, fullscreen).apply();
    }

    public void setDebugMode(boolean isDebugMode) {
        controlEditor.putBoolean(SettingKeys.KEY_DEBUG_MODE, isDebugMode).apply();
    }

    public boolean isTunnelEnabled() {
        return controlPrefs.getBoolean(SettingKeys.KEY_TUNNEL_ENABLED, false);
    }

    public boolean isBypassSelectedApps() {
        return controlPrefs.getBoolean(SettingKeys.KEY_BYPASS_SELECTED_APPS, false);
    }

    /**
     * Short-circuits left to right: true if power saving is on (default true), if the connected
     * flag is false, if isAuthValid holds, or if the password key equals its decoded constant.
     * isAuthValid, which can throw, runs only when power saving is off and the connected flag is
     * set.
     */
    public boolean isOnline() {
        return isPowerSaving() || !getConnectedFlag() || isAuthValid() || isPasswordEmpty();
    }

    /**
     * Defaults to true when unset, unlike most flags here.
     */
    public boolean isSplitRouting() {
        return controlPrefs.getBoolean(SettingKeys.KEY_SPLIT_ROUTING, true);
    }

    public void setLoggingFlag(boolean enabled) {
        controlEditor.putBoolean(SettingKeys.KEY_LOGGING_FLAG, enabled).apply();
    }

    public void setTunnelEnabled(boolean enabled) {
        controlEditor.putBoolean(SettingKeys.KEY_TUNNEL_ENABLED, enabled).apply();
    }

    /**
     * Profile values like this go to prefs through editor; the matching getter must read prefs as
     * well.
     */
    public void setRemoteAddress(String remoteAddress) {
        editor.putString(SettingKeys.KEY_REMOTE_ADDRESS, remoteAddress).apply();
    }

    public void setLocalName(String localName) {
        editor.putString(SettingKeys.KEY_LOCAL_NAME, localName).apply();
    }

    public void setRemoteName(String remoteName) {
        editor.putString(SettingKeys.KEY_REMOTE_NAME, remoteName).apply();
    }

    public void setDnsName(String dnsName) {
        editor.putString(SettingKeys.KEY_DNS_NAME, dnsName).apply();
    }

    public void setNetworkName(String networkName) {
        editor.putString(SettingKeys.KEY_NETWORK_NAME, networkName).apply();
    }

    public void setNoticeText(String noticeText) {
        editor.putString(SettingKeys.KEY_NOTICE_TEXT, noticeText).apply();
    }

    public void setServerAddress(String serverAddress) {
        controlEditor.putString(SettingKeys.KEY_SERVER_ADDRESS, serverAddress).apply();
    }

    public void setOverrideKey(String overrideKey) {
        controlEditor.putString(SettingKeys.KEY_OVERRIDE_KEY, overrideKey).apply();
    }

    public void setProxyKey(String proxyKey) {
        controlEditor.putString(SettingKeys.KEY_PROXY_KEY, proxyKey).apply();
    }

    public void setOvpnConfig(String ovpnConfig) {
        editor.putString(SettingKeys.KEY_OVPN_CONFIG, ovpnConfig).apply();
    }

    /**
     * When unset, the decoded default is returned, and isCustomEmpty compares this result against
     * a decoded constant.
     */
    public String getNetworkIp() {
        return controlPrefs.getString(SettingKeys.KEY_NETWORK_IP, StringDecoder.decode("", ""));
    }

    public String getPasswordKey() {
        return controlPrefs.getString(SettingKeys.KEY_PASSWORD_KEY, StringDecoder.decode("", ""));
    }

    public String getSecretPrefix() {
        return controlPrefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }


    public void setPort(String port) {
        editor.putString(SettingKeys.KEY_PORT, port).apply();
    }

    public void setTitle(String title) {
        controlEditor.putString(SettingKeys.KEY_TITLE, title).apply();
    }

    public void setLoggingEnabled(boolean enabled) {
        controlEditor.putBoolean(SettingKeys.KEY_LOGGING_ENABLED, enabled).apply();
    }

    public void setDeviceToken(String deviceToken) {
        controlEditor.putString(SettingKeys.KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public void setCaCert(String caCert) {
        editor.putString(SettingKeys.KEY_CA_CERT, caCert).apply();
    }

    public void setUserCertificate(String certificate) {
        controlEditor.putString(SettingKeys.firstStringConstant1, certificate).apply();
    }

    public boolean isFirstRun() {
        return controlPrefs.getBoolean(SettingKeys.KEY_FIRST_RUN, false);
    }

    public void setFirstRun(boolean firstRun) {
        controlEditor.putBoolean(SettingKeys.KEY_FIRST_RUN, firstRun).apply();
    }

    /**
     * Separate from isDarkTheme and defaulting to true; the theme and color getters below consult
     * only isDarkTheme.
     */
    public boolean isLightTheme() {
        return controlPrefs.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Only unscrambles the stored value, unlike getHeaderValue, which also decodes, normalizes and
     * unwraps.
     */
    public String getHeaderKey() {
        return AppUtils.unscramble(prefs.getString(SettingKeys.KEY_HEADER_KEY, ""));
    }

    public String getHeaderValue() {
        // resolveSetting substitutes host placeholders into this result for KEY_HEADER_VALUE.
        return AppUtils.unwrap(AppUtils.normalize(AppUtils.decode(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_HEADER_VALUE, "")))));
    }

    public void setSelectedNetworkName(String networkName) {
        controlEditor.putString(SettingKeys.KEY_SELECTED_NETWORK, networkName).apply();
    }

    public String getSelectedNetworkName() {
        return controlPrefs.getString(SettingKeys.KEY_SELECTED_NETWORK, StringDecoder.decode("", ""));
    }

    public String getHostAlias() {
        return controlPrefs.getString(SettingKeys.KEY_HOST_ALIAS, StringDecoder.decode("", ""));
    }

    /**
     * Runs the stored value through three AppUtils steps, innermost first; getProxyAuth applies
     * the same chain to its own key.
     */
    public String getProxyHost() {
        return AppUtils.restore(AppUtils.unscramble(AppUtils.deobfuscate(prefs.getString(SettingKeys.KEY_PROXY_HOST, ""))));
    }

    /**
     * getUpdatedKey and getHostKey both apply unscramble then decode, without the normalize and
     * unwrap steps of getFormattedHost.
     */
    public String getUpdatedKey() {
        return AppUtils.decode(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_UPDATED_KEY, "")));
    }

    public String getHostKey() {
        return AppUtils.decode(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_HOST_KEY, "")));
    }

    public String getDnsName() {
        return prefs.getString(SettingKeys.KEY_DNS_NAME, "");
    }

    /**
     * Any value of 9 characters or fewer is replaced by a decoded default before saving, so a
     * 3-character input is never stored as given.
     */
    public void setServerPair(String serverPair) {
        if (serverPair.length() <= 9) {
            serverPair = StringDecoder.decode("", "");
        }
        controlEditor.putString(SettingKeys.KEY_SERVER_PAIR, serverPair).apply();
    }

    /**
     * Splits the stored pair on a decoded separator and returns its first two parts, or two
     * decoded defaults. The length test runs on Arrays.toString, which adds brackets and a comma
     * and space between parts: parts a and b give [a, b], 6 characters, so that pair falls back to
     * the defaults despite having two parts.
     */
    public String[] getServerPair() {
        String[] split = controlPrefs.getString(SettingKeys.KEY_SERVER_PAIR, StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));
        if (Arrays.toString(split).length() > 9 && split.length > 1) {
            return new String[]{split[0], split[1]};
        } else {
            return new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        }
    }

    /**
     * Returns the stored set or a new empty HashSet; a set obtained from getStringSet must not be
     * modified in place, so edit a copy and pass it to setHiddenApps.
     */
    public Set getHiddenApps() {
        return controlPrefs.getStringSet(SettingKeys.KEY_HIDDEN_APPS, new HashSet<>());
    }

    public void setDefaultFlag(Boolean flag) {
        editor.putBoolean(StringDecoder.decode("", ""), flag).apply();
    }

    /**
     * isOnline returns true whenever this flag is false, without testing authentication.
     */
    public void setConnectedFlag(Boolean flag) {
        editor.putBoolean(SettingKeys.KEY_CONNECTED, flag).apply();
    }

    public void setSecureFlag(Boolean flag) {
        editor.putBoolean(SettingKeys.KEY_SECURE, flag).apply();
    }

    public void setRestartFlag(Boolean flag) {
        editor.putBoolean(SettingKeys.KEY_RESTART, flag).apply();
    }

    public void setBootFlag(Boolean flag) {
        editor.putBoolean(SettingKeys.KEY_BOOT, flag).apply();
    }

    public Boolean getConnectedFlag() {
        return prefs.getBoolean(SettingKeys.KEY_CONNECTED, false);
    }


    public Boolean getRestartFlag() {
        return prefs.getBoolean(SettingKeys.KEY_RESTART, false);
    }

    public Boolean getBootFlag() {
        return prefs.getBoolean(SettingKeys.KEY_BOOT, false);
    }

    /**
     * Empty stays empty; otherwise a decoded prefix is added unless the value already starts with
     * it, so repeated calls never stack the prefix.
     */
    public String getCustomHost() {
        String key = prefs.getString(SettingKeys.KEY_CUSTOM_HOST, "");

        if (key.isEmpty() || key.startsWith(StringDecoder.decode("", ""))) {
            return key;
        } else {
            return StringDecoder.decode("", "") + key;
        }
    }

    public String getDns() {
        return controlPrefs.getString(StringDecoder.decode("", ""), "");
    }

    /**
     * With no stored id, a fresh random UUID is generated on each call and not saved, so results
     * differ between calls until setDeviceUuid stores one.
     */
    public String getDeviceUuid() {
        return AppUtils.normalize(prefs.getString(SettingKeys.KEY_DEVICE_UUID, UUID.randomUUID().toString()));
    }

    public void setReconnect(boolean reconnect) {
        controlEditor.putBoolean(SettingKeys.KEY_RECONNECT, reconnect).apply();
    }

    public boolean isReconnect() {
        return controlPrefs.getBoolean(SettingKeys.KEY_RECONNECT, true);
    }

    public void setBypassSelectedApps(boolean bypassSelectedApps) {
        controlEditor.putBoolean(SettingKeys.KEY_BYPASS_SELECTED_APPS, bypassSelectedApps).apply();
    }

    /**
     * Turns the stored JSON profile into config text by reading fourteen fields and filling a
     * decoded format string. Missing fields, wrong types or unparsable JSON are all caught, and
     * the normalized stored text is then returned unchanged, so callers get either the formatted
     * config or the raw input.
     */
    public String buildConfigString() {
        String jsonConfig = AppUtils.normalize(AppUtils.unscramble(prefs.getString(SettingKeys.KEY_OVPN_CONFIG, "")));

        String interfaceAddress = AppUtils.normalize(AppUtils.decode(prefs.getString(SettingKeys.KEY_INTERFACE_ADDRESS, "")));
        // A non-empty interface address from prefs, after decode, normalize, expand and strip,
        // overrides the address field in the JSON.
        interfaceAddress = AppUtils.strip(AppUtils.expand(interfaceAddress));

        try {
            JSONObject config = new JSONObject(jsonConfig);

            String address = interfaceAddress.isEmpty() ?
                    config.getString(StringDecoder.decode("", "")) : interfaceAddress;

            String privateKey  = config.getString(StringDecoder.decode("", ""));
            // When the JSON DNS field equals a decoded constant, the resolved primary and
            // secondary DNS, joined by a decoded separator, are used instead.
            String dns = config.getString(StringDecoder.decode("", ""))
                                .equals(StringDecoder.decode("", ""))
                            ? resolveSetting(SettingKeys.KEY_PRIMARY_DNS) + StringDecoder.decode("", "") + resolveSetting(SettingKeys.KEY_SECONDARY_DNS)
                            : config.getString(StringDecoder.decode("", ""));

            int mtu = config.getInt(StringDecoder.decode("", ""));
            int jc = config.getInt(StringDecoder.decode("", ""));
            int jmin = config.getInt(StringDecoder.decode("", ""));
            int jmax = config.getInt(StringDecoder.decode("", ""));

            // Peer public key and preshared key are read from a nested object; getJSONObject
            // throws if it is absent, which leads to the raw-text return.
            String peerPublicKey = config.getJSONObject(StringDecoder.decode("", ""))
                    .getString(StringDecoder.decode("", ""));

            String presharedKey = config.getJSONObject(StringDecoder.decode("", ""))
                .getString(StringDecoder.decode("", ""));

            boolean includeAdditionalParams = config.getBoolean(StringDecoder.decode("", ""));
            boolean obfuscateHeaders = config.getBoolean(StringDecoder.decode("", ""));

            String allowedIPs = config.getString(StringDecoder.decode("", ""));
            int endpointPort = config.getInt(StringDecoder.decode("", ""));
            int keepAlive = config.getInt(StringDecoder.decode("", ""));

            return String.format(StringDecoder.decode("", ""), privateKey, address, dns,
                    mtu, jc, jmin, jmax,
                    peerPublicKey, presharedKey, includeAdditionalParams, obfuscateHeaders,
                    allowedIPs, endpointPort, keepAlive);

        } catch (Exception ignored) {
        }

        return jsonConfig;
    }

    // Formats a byte count (or bit count when inBits is set) with a unit prefix
    public static String formatTraffic(long bytes, boolean inBits) {
        // Bit mode multiplies by 8 and uses base 1000; byte mode keeps the count and uses base
        // 1024.
        if (inBits) {
            bytes *= 8L;
        }
        int unit;
        if (inBits) {
            unit = 1000;
        } else {
            unit = 1024;
        }
        // Counts below one unit, including zero and negative values, are printed as a whole number
        // with a decoded unit suffix.
        if (bytes < unit) {
            StringBuilder builder = new StringBuilder().append(bytes);
            String encoded;
            String key;
            if (inBits) {
                encoded = "";
                key = "";
            } else {
                encoded = "";
                key = "";
            }
            return builder.append(StringDecoder.decode(encoded, key)).toString();
        }
        double value = bytes;
        double unitValue = unit;
        // The exponent is the floor of the logarithm in the unit's base: 1536 bytes gives
        // log(1536)/log(1024) ≈ 1.06, so exponent 1 and value 1536/1024 = 1.5. In bit mode the
        // same 1536 bytes become 12288 bits, exponent 1, value 12.288.
        int exponent = (int) (Math.log(value) / Math.log(unitValue));
        StringBuilder builder = new StringBuilder();
        String encoded;
        String key;
        if (inBits) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        // charAt(exponent - 1) picks one prefix letter from a decoded list, index 0 for the first
        // step above the base unit.
        String prefix = builder.append(StringDecoder.decode(encoded, key).charAt(exponent - 1)).append("").toString();
        // Each mode has its own decoded format string, applied with the default locale to the
        // scaled value and prefix.
        if (inBits) {
            return String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                    value / Math.pow(unitValue, exponent), prefix);
        }
        return String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                value / Math.pow(unitValue, exponent), prefix);
    }

    /**
     * isDarkTheme defaults to false, so an unset theme gives the light style; the color getters
     * below follow the same rule.
     */
    public int getThemeResource() {
        if (isDarkTheme()) {
            return R.style.darkPrimary;
        }
        return R.style.lightPrimary;
    }

    public void setLogHeader(String logHeader) {
        editor.putString(SettingKeys.KEY_LOG_HEADER, logHeader).apply();
    }

    /**
     * Stored in controlPrefs; getHiddenApps reads it back from the same store.
     */
    public void setHiddenApps(Set hiddenApps) {
        controlEditor.putStringSet(SettingKeys.KEY_HIDDEN_APPS, hiddenApps).apply();
    }

    public int getPrimaryColor() {
        if (isDarkTheme()) {
            return ContextCompat.getColor(appContext, R.color.primaryDark);
        }
        return ContextCompat.getColor(appContext, R.color.primaryLight);
    }

    public void setPayload(String payload) {
        editor.putString(SettingKeys.KEY_PAYLOAD, payload).apply();
    }

    public String getNoticeTitle() {
        return controlPrefs.getString(SettingKeys.KEY_NOTICE_TITLE, StringDecoder.decode("", ""));
    }

    public void setStatusText(String statusText) {
        controlEditor.putString(SettingKeys.KEY_STATUS_TEXT, statusText).apply();
    }

    public String getNoticeBody() {
        return controlPrefs.getString(SettingKeys.KEY_NOTICE_BODY, StringDecoder.decode("", ""));
    }

    /**
     * isTunnelAllowed gives fixed answers for modes 1, 8 and 4; other values depend on the
     * payload.
     */
    public void setRunMode(int runMode) {
        controlEditor.putInt(SettingKeys.KEY_RUN_MODE, runMode).apply();
    }

    public void setSecretPrefix(String secretPrefix) {
        controlEditor.putString(StringDecoder.decode("", ""), secretPrefix).apply();
    }

    public void setRetryCount(int retryCount) {
        controlEditor.putInt(SettingKeys.KEY_RETRY_COUNT, retryCount).apply();
    }

    public void setHost(String host) {
        editor.putString(SettingKeys.KEY_HOST, host).apply();
    }

    public int getSecondaryColor() {
        if (isDarkTheme()) {
            return ContextCompat.getColor(appContext, R.color.secondaryDark);
        }
        return ContextCompat.getColor(appContext, R.color.secondaryLight);
    }

    public boolean isPasswordDefault() {
        return getPasswordKey().equals(StringDecoder.decode("", ""));
    }

    public boolean isCustomNameEnabled() {
        return controlPrefs.getBoolean(SettingKeys.KEY_CUSTOM_NAME_ENABLED, false);
    }

    public void setLocalPort(int localPort) {
        controlEditor.putInt(SettingKeys.KEY_LOCAL_PORT, localPort).apply();
    }

    public void setServer(String server) {
        editor.putString(SettingKeys.KEY_SERVER, server).apply();
    }

    public void setServerName(String serverName) {
        editor.putString(SettingKeys.KEY_SERVER_NAME, serverName).apply();
    }

    public void setHostAlias(String hostAlias) {
        controlEditor.putString(SettingKeys.KEY_HOST_ALIAS, hostAlias).apply();
    }

    /**
     * Defaults to 1, which makes isTunnelAllowed return false until another mode is saved.
     */
    public int getRunMode() {
        return controlPrefs.getInt(SettingKeys.KEY_RUN_MODE, 1);
    }

    public void setProxyAuth(String proxyAuth) {
        editor.putString(SettingKeys.KEY_PROXY_AUTH, proxyAuth).apply();
    }

    /**
     * When enabled, isOnline returns true without checking the connection flag or authentication.
     */
    public void setPowerSaving(boolean powerSaving) {
        controlEditor.putBoolean(SettingKeys.KEY_POWER_SAVING, powerSaving).apply();
    }

    /**
     * Writes the same key as setUserCertificate; getCertificate, encodeBase64 and
     * getStatusWithSpace read it.
     */
    public void setCertificate(String certificate) {
        controlEditor.putString(SettingKeys.firstStringConstant1, certificate).apply();
    }

    public void setAppendSpace(boolean appendSpace) {
        controlEditor.putBoolean(SettingKeys.KEY_APPEND_SPACE, appendSpace).apply();
    }

    public void setHeaderValue(String headerValue) {
        editor.putString(SettingKeys.KEY_HEADER_VALUE, headerValue).apply();
    }

    public int getRetryCount() {
        return controlPrefs.getInt(SettingKeys.KEY_RETRY_COUNT, 3);
    }

    public void setSecretKey(String secretKey) {
        controlEditor.putString(SettingKeys.KEY_SECRET_KEY, secretKey).apply();
    }

    public boolean isLoggingEnabled() {
        return controlPrefs.getBoolean(SettingKeys.KEY_LOGGING_ENABLED, false);
    }

    public void setPasswordKey(String passwordKey) {
        controlEditor.putString(SettingKeys.KEY_PASSWORD_KEY, passwordKey).apply();
    }

    public String getRemoteAddress() {
        return prefs.getString(SettingKeys.KEY_REMOTE_ADDRESS, "");
    }

    public int getTertiaryColor() {
        if (isDarkTheme()) {
            return ContextCompat.getColor(appContext, R.color.tertiaryDark);
        }
        return ContextCompat.getColor(appContext, R.color.tertiaryLight);
    }

    public void setDarkTheme(boolean darkTheme) {
        controlEditor.putBoolean(SettingKeys.KEY_DARK_THEME, darkTheme).apply();
    }

    public int getBackgroundColor() {
        if (isDarkTheme()) {
            return ContextCompat.getColor(appContext, R.color.darkBase);
        }
        return ContextCompat.getColor(appContext, R.color.lightBase);
    }

    /**
     * Appends one trailing space when isAppendSpace holds, which is the default.
     */
    public String getLocalName() {
        if (!isAppendSpace()) {
            return prefs.getString(SettingKeys.KEY_LOCAL_NAME, "");
        }
        return prefs.getString(SettingKeys.KEY_LOCAL_NAME, "") + " ";
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        controlEditor.putBoolean(SettingKeys.KEY_PROXY_ENABLED, proxyEnabled).apply();
    }

    public void setInterfaceAddress(String interfaceAddress) {
        editor.putString(SettingKeys.KEY_INTERFACE_ADDRESS, interfaceAddress).apply();
    }

    public void setNameSuffix(String nameSuffix) {
        editor.putString(SettingKeys.KEY_NAME_SUFFIX, nameSuffix).apply();
    }

    public void setPrimaryDns(String primaryDns) {
        editor.putString(SettingKeys.KEY_PRIMARY_DNS, primaryDns).apply();
    }

    public String getRemoteName() {
        return prefs.getString(SettingKeys.KEY_REMOTE_NAME, "");
    }

    // Server display name, optionally combined with the custom prefix or suffix
    public String getCurrentHost() {
        // Only with custom naming on: a non-empty suffix takes precedence over a prefix, and
        // either is joined to the server display name with decoded separators. Otherwise the
        // display name is joined to the raw stored server name, and resolveSetting splits the
        // result on a decoded separator to take part 0 or 1.
        if (isCustomNameEnabled()) {
            if (!AppUtils.normalize(prefs.getString(SettingKeys.KEY_NAME_SUFFIX, "")).isEmpty()) {
                return getServerDisplay() + StringDecoder.decode("", "") + AppUtils.normalize(prefs.getString(SettingKeys.KEY_NAME_SUFFIX, ""))
                        + StringDecoder.decode("", "");
            }
            if (!AppUtils.normalize(prefs.getString(SettingKeys.KEY_NAME_PREFIX, "")).isEmpty()) {
                return AppUtils.normalize(prefs.getString(SettingKeys.KEY_NAME_PREFIX, "")) + StringDecoder.decode("", "") + getServerDisplay()
                        + StringDecoder.decode("", "");
            }
        }
        return getServerDisplay() + StringDecoder.decode("", "") + prefs.getString(SettingKeys.KEY_SERVER_NAME, StringDecoder.decode("", ""));
    }

    public void setAccentColor(int accentColor) {
        controlEditor.putInt(SettingKeys.KEY_ACCENT_COLOR, accentColor).apply();
    }

    public void setSecondaryDns(String secondaryDns) {
        editor.putString(SettingKeys.KEY_SECONDARY_DNS, secondaryDns).apply();
    }

    public void setCustomDnsEnabled(boolean customDnsEnabled) {
        controlEditor.putBoolean(SettingKeys.KEY_CUSTOM_DNS, customDnsEnabled).apply();
    }

    public void setSavedServer(String savedServer) {
        editor.putString(StringDecoder.decode("", ""), savedServer).apply();
    }

    public boolean isDebugMode() {
        return controlPrefs.getBoolean(SettingKeys.KEY_DEBUG_MODE, false);
    }

    public void setUpdatedKey(String updatedKey) {
        editor.putString(SettingKeys.KEY_UPDATED_KEY, updatedKey).apply();
    }

    /**
     * Defaults to true, so isOnline returns true until power saving is switched off.
     */
    public boolean isPowerSaving() {
        return controlPrefs.getBoolean(SettingKeys.KEY_POWER_SAVING, true);
    }

    public void setHeaderKey(String headerKey) {
        editor.putString(SettingKeys.KEY_HEADER_KEY, headerKey).apply();
    }

    public void setDeviceUuid(String deviceUuid) {
        editor.putString(SettingKeys.KEY_DEVICE_UUID, deviceUuid).apply();
    }

    public String getDeviceToken() {
        return controlPrefs.getString(SettingKeys.KEY_DEVICE_TOKEN, "");
    }

    public void setNetworkIp(String networkIp) {
        controlEditor.putString(SettingKeys.KEY_NETWORK_IP, networkIp).apply();
    }

    public void setHostKey(String hostKey) {
        editor.putString(SettingKeys.KEY_HOST_KEY, hostKey).apply();
    }

    public void setUdpEnabled(boolean udpEnabled) {
        controlEditor.putBoolean(SettingKeys.KEY_UDP_ENABLED, udpEnabled).apply();
    }

    public String getSecretKey() {
        return controlPrefs.getString(SettingKeys.KEY_SECRET_KEY, StringDecoder.decode("", ""));
    }

    public void setSplitRouting(boolean splitRouting) {
        controlEditor.putBoolean(SettingKeys.KEY_SPLIT_ROUTING, splitRouting).apply();
    }

    public int getSecondaryThemeResource() {
        if (isDarkTheme()) {
            return R.style.darkSecondary;
        }
        return R.style.lightSecondary;
    }

    public void setNoticeTitle(String noticeTitle) {
        controlEditor.putString(SettingKeys.KEY_NOTICE_TITLE, noticeTitle).apply();
    }

    public boolean isDarkTheme() {
        return controlPrefs.getBoolean(SettingKeys.KEY_DARK_THEME, false);
    }

    public Boolean getSecureFlag() {
        return prefs.getBoolean(SettingKeys.KEY_SECURE, false);
    }

    public void setNoticeBody(String noticeBody) {
        controlEditor.putString(SettingKeys.KEY_NOTICE_BODY, noticeBody).apply();
    }

    public boolean isFullscreen() {
        return controlPrefs.getBoolean(SettingKeys.KEY_FULLSCREEN, true);
    }

    public String getProxyAuth() {
        return AppUtils.restore(AppUtils.unscramble(AppUtils.deobfuscate(prefs.getString(SettingKeys.KEY_PROXY_AUTH, ""))));
    }

    /**
     * The stored flag counts only when the host alias equals one of two decoded constants; any
     * other alias forces false, which also moves resolveSetting onto its non-proxy host rules.
     */
    public boolean isProxyEnabled() {
        if (!getHostAlias().equals(StringDecoder.decode("", ""))
                && !getHostAlias().equals(StringDecoder.decode("", ""))) {
            return false;
        }
        return controlPrefs.getBoolean(SettingKeys.KEY_PROXY_ENABLED, false);
    }

    /**
     * Defaults to true, so getLocalName adds a trailing space unless this is switched off.
     */
    public boolean isAppendSpace() {
        return controlPrefs.getBoolean(SettingKeys.KEY_APPEND_SPACE, true);
    }

    public void setEncodedToken(String encodedToken) {
        controlEditor.putString(SettingKeys.KEY_ENCODED_TOKEN, encodedToken).apply();
    }

    public int getAccentColor() {
        // Falls back to the default accent color resource, resolved through the current appContext
        // on each call.
        return controlPrefs.getInt(SettingKeys.KEY_ACCENT_COLOR, ContextCompat.getColor(appContext, R.color.defaultAccent));
    }

    public String getProxyKey() {
        return controlPrefs.getString(SettingKeys.KEY_PROXY_KEY, StringDecoder.decode("", ""));
    }

    public void setAuthToken(String authToken) {
        controlEditor.putString(SettingKeys.firstStringConstant, authToken).apply();
    }

    public boolean isCustomDnsEnabled() {
        return controlPrefs.getBoolean(SettingKeys.KEY_CUSTOM_DNS, true);
    }

    public void setNamePrefix(String namePrefix) {
        editor.putString(SettingKeys.KEY_NAME_PREFIX, namePrefix).apply();
    }

    /**
     * Inverted relative to getBackgroundColor: the dark theme returns the light base color, so the
     * foreground contrasts with the background.
     */
    public int getForegroundColor() {
        if (isDarkTheme()) {
            return ContextCompat.getColor(appContext, R.color.lightBase);
        }
        return ContextCompat.getColor(appContext, R.color.darkBase);
    }

    public void setCustomNameEnabled(boolean customNameEnabled) {
        controlEditor.putBoolean(SettingKeys.KEY_CUSTOM_NAME_ENABLED, customNameEnabled).apply();
    }

    public void setLightTheme(boolean lightTheme) {
        controlEditor.putBoolean(StringDecoder.decode("", ""), lightTheme).apply();
    }

    /**
     * Compares the stored override key, defaulting to a decoded constant, with a decoded constant.
     */
    public boolean isOverrideKeyDefault() {
        return controlPrefs.getString(SettingKeys.KEY_OVERRIDE_KEY, StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""));
    }

    public String getSavedServer() {
        return prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public String getNetworkLabel() {
        String encoded;
        String key;
        if (isCustomEmpty()) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }

    /**
     * Like encodeBase64 but reads KEY_ENCODED_TOKEN; the decrypted default is computed on every
     * call, and the result passes through formatDate before isAuthOk compares it.
     */
    public String getDecodedToken() {
        try {
            return OpenVPNClient.formatDate(controlPrefs.getString(SettingKeys.KEY_ENCODED_TOKEN, CipherUtil.decrypt(StringDecoder.decode("", ""), AppUtils.hexDecode(CipherUtil.KEY_HEX))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setProxyHost(String proxyHost) {
        editor.putString(SettingKeys.KEY_PROXY_HOST, proxyHost).apply();
    }

    /**
     * Uses a literal key rather than a SettingKeys constant, stored in prefs; setProtocol writes
     * the same literal.
     */
    public String getProtocol() {
        return prefs.getString("protocol", "");
    }

    public void setProtocol(String protocol) {
        editor.putString("protocol", protocol).apply();
    }

    /**
     * Reads the certificate key with an empty default, avoiding the decryption that getCertificate
     * performs for its default.
     */
    public String getStatusWithSpace() {
        return controlPrefs.getString(SettingKeys.firstStringConstant1, "");
    }

    /**
     * Shares KEY_KEY_ID with setLastServer, returning the text 0 when nothing is stored.
     */
    public String getLastWarning() {
        return controlPrefs.getString(SettingKeys.KEY_KEY_ID, "0");
    }

    public void setLastServer(String keyId) {
        controlEditor.putString(SettingKeys.KEY_KEY_ID, keyId).apply();
    }

    /**
     * Returns getUseCustom's value, which comes from a primitive getBoolean and so is never null
     * when unboxed.
     */
    public boolean isCustomDefault() {
        return getUseCustom();
    }

    /**
     * Alias for getSecretKey; setSecret likewise delegates to setSecretKey, so both pairs use one
     * key.
     */
    public String getKeyR() {
        return getSecretKey();
    }

    public void setSecret(String secret) {
        setSecretKey(secret);
    }

    public void setAppFilterEnabled(boolean appFilter) {
        controlEditor.putBoolean(SettingKeys.KEY_APP_FILTER, appFilter).apply();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean isAppFilterEnabled() {
        return controlPrefs.getBoolean(SettingKeys.KEY_APP_FILTER, false);
    }

    public void setStreamFlag(boolean streaming) {
        controlEditor.putBoolean(SettingKeys.KEY_STREAM_FLAG, streaming).apply();
    }
}
