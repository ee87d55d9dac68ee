package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Utility class for checking the mobile country code of the current network operator.
 */
public abstract class CarrierChecker {
    /**
     * Provides a result asynchronously.
     *
     * @param context   Android context
     * @param callback  Callback to receive the result
     */
    public static void checkOperatorAsync(Context context, ResultCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            boolean matches;
            try {
                matches = isMatchingOperator(context);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if(callback != null) {
                callback.onResult(matches);
            }
            executor.shutdown();
        });
    }

    /**
     * Checks if the current network operator's MCC is one of a fixed set of codes.
     *
     * @param context Android context
     * @return true if the MCC matches, false otherwise
     */
    public static boolean isMatchingOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode("", ""));
        if (tm != null) {
            String operator = tm.getNetworkOperator();
            if (operator != null && operator.length() >= 3) {
                String mcc = operator.substring(0, 3);
                return mcc.equals(StringDecoder.decode("", "")) || mcc.equals(StringDecoder.decode("", ""))
                        || mcc.equals(StringDecoder.decode("", "")) || mcc.equals(StringDecoder.decode("", ""))
                        || mcc.equals(StringDecoder.decode("", "")) || mcc.equals(StringDecoder.decode("", ""));
            }
        }
        return false;
    }

    /**
     * Interface for receiving asynchronous results.
     */
    public interface ResultCallback {
        void onResult(boolean matches);
    }

}
