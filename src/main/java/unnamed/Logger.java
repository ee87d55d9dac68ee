/*
 * Keeps one static in-memory log capped near 1000 entries, echoes each entry to logcat and tells
 * registered listeners. It also holds the VPN running flag and posts status and notice
 * notifications on one low-importance channel. entries and listeners each have their own lock.
 * Listeners are called on a copy after the lock is released, on the thread that logged.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

// The app's log buffer (one static list with listeners), the VPN running state and the status notifications
public final class Logger {
    private static final String TAG = "PrideVex";
    private static final String CHANNEL_ID = "vpn_status";
    private static final int STATUS_ID = 1;
    private static final int NOTICE_ID = 2;
    /**
     * Once the list exceeds this, the oldest 50 entries are dropped together. So 1001 entries
     * become 951.
     */
    private static final int MAX_ENTRIES = 1000;

    public interface Listener {
        void onLogsChanged();

        void onLogAdded(LogEntry entry);
    }

    private static final List<LogEntry> entries = new ArrayList<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static volatile boolean running;

    private Logger() {
    }

    public static void addListener(Listener listener) {
        synchronized (listeners) {
            // Adding the same listener twice is ignored, so it is never called twice for one
            // entry.
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static LogEntry[] getEntries() {
        synchronized (entries) {
            // Returns a snapshot array, so callers can iterate it while new entries arrive.
            return entries.toArray(new LogEntry[0]);
        }
    }

    public static void clear() {
        synchronized (entries) {
            entries.clear();
        }
        for (Listener listener : copyListeners()) listener.onLogsChanged();
    }

    private static List<Listener> copyListeners() {
        synchronized (listeners) {
            // Calling listeners on a copy lets a listener add or remove listeners inside its
            // callback without a ConcurrentModificationException.
            return new ArrayList<>(listeners);
        }
    }

    private static void add(LogEntry.Level level, String message) {
        LogEntry entry = new LogEntry(level, message);
        synchronized (entries) {
            entries.add(entry);
            if (entries.size() > MAX_ENTRIES) entries.subList(0, 50).clear();
        }
        // ERROR entries go to logcat at error priority and all others at info priority, under the
        // PrideVex tag.
        Log.println(level == LogEntry.Level.ERROR ? Log.ERROR : Log.INFO, TAG, entry.getMessage(null));
        for (Listener listener : copyListeners()) listener.onLogAdded(entry);
    }

    private static String tagged(String tag, String message) {
        // A null or empty tag gives the message alone. Tag "DNS" with message "ok" gives "DNS:
        // ok".
        return tag == null || tag.isEmpty() ? message : tag + ": " + message;
    }

    public static void log(String message) {
        add(LogEntry.Level.INFO, message);
    }

    public static void info(String tag, String message) {
        add(LogEntry.Level.INFO, tagged(tag, message));
    }

    public static void error(String message) {
        add(LogEntry.Level.ERROR, message);
    }

    public static void logException(Exception e) {
        StringWriter trace = new StringWriter();
        // The whole stack trace, not just the exception message, becomes one ERROR entry.
        e.printStackTrace(new PrintWriter(trace));
        add(LogEntry.Level.ERROR, trace.toString());
    }

    // VPN running state: set by the service that runs the tunnel
    public static void setRunning(boolean value) {
        // The field is volatile, so a value set on the service's thread is seen by threads that
        // call isActive.
        running = value;
    }

    // true while the VPN runs
    public static boolean isActive() {
        return running;
    }

    private static NotificationManager notifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. The channel is created once, when missing, and later
        // posts reuse it.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private static void postNotification(int id, String title, String text, boolean ongoing) {
        Context context = PrideVexApplication.getInstance();
        if (context == null) return;
        NotificationManager manager = notifications(context);
        if (manager == null) return;
        // With ongoing false, as both callers pass, the notification can be swiped away and clears
        // when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title == null || title.isEmpty() ? context.getString(R.string.app_name) : title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        try {
            // A SecurityException from notify is logged as an error instead of reaching the
            // caller.
            manager.notify(id, builder.build());
        } catch (SecurityException e) {
            error(e.getMessage());
        }
    }

    // The status notification (connected / disconnected / reconnecting)
    public static void showNotification(String title, String text) {
        // Every status post reuses STATUS_ID, so it replaces the previous status instead of
        // stacking.
        postNotification(STATUS_ID, title, text, false);
    }

    public static void dismissNotification() {
        Context context = PrideVexApplication.getInstance();
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the status notification; a notice posted by showNotice stays.
        if (manager != null) manager.cancel(STATUS_ID);
    }

    // A one-off notice (VPN starting / stopping)
    public static void showNotice(String title, String text) {
        // The separate NOTICE_ID keeps notices from replacing the status notification.
        postNotification(NOTICE_ID, title, text, false);
    }
}
