/*
 * Answers device questions for a caller-supplied Context: whether a connected network exists, the
 * country's English name and the SHA-256 of the app's signing certificate. showToast shows short
 * toasts from any thread. showToast first uses the application context that a DeviceHelper
 * constructor stored in a static field. Before any instance exists it falls back to the
 * application instance, and it does nothing if neither is set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.Locale;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

// Device queries and toasts
public class DeviceHelper {
    @SuppressLint("StaticFieldLeak")
    private static Context toastContext;

    /**
     * Stores the application context, not the given one, in the static field that showToast reads.
     * Each new instance overwrites the one before.
     */
    public DeviceHelper(Context context) {
        toastContext = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String title, String message) {
        Context context = toastContext != null ? toastContext : PrideVexApplication.getInstance();
        if (context == null) return;
        // Title and message are joined with ": " only when both are non-empty. If one is null or
        // empty, the other is shown alone: title "Error" with message "" shows "Error".
        String text = title == null || title.isEmpty() ? message : message == null || message.isEmpty() ? title : title + ": " + message;
        // On the main thread the toast is shown directly. From any other thread it is posted to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    // The country of the mobile network (or of the SIM, else of the locale), as its display name
    public static String getCountryName(Context context) {
        String iso = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            iso = telephony.getNetworkCountryIso();
            if (iso == null || iso.isEmpty()) iso = telephony.getSimCountryIso();
        }
        // Each source is used only when the one before gave null or empty: the network's country,
        // then the SIM's, then the default locale's.
        if (iso == null || iso.isEmpty()) iso = Locale.getDefault().getCountry();
        // A code such as "de" is upper-cased to "DE" and named in English, giving "Germany".
        return new Locale("", iso.toUpperCase(Locale.ROOT)).getDisplayCountry(Locale.ENGLISH);
    }

    // SHA-256 of the app's signing certificate, as upper-case hex
    @SuppressWarnings("deprecation")
    public static String getAppSignatureHash(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // API 28 and later read signers through signingInfo. Older releases use the deprecated
            // GET_SIGNATURES path.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            // Only the first signer is hashed. No signer at all gives "".
            if (signatures == null || signatures.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two upper-case hex digits, so a 32-byte SHA-256 digest
            // gives 64 characters.
            for (byte b : digest) hex.append(String.format(Locale.ROOT, "%02X", b));
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as the package not being found, is logged and yields "" instead of
            // reaching the caller.
            Logger.logException(e);
            return "";
        }
    }
}
