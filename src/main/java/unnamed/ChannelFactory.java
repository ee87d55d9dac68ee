package unnamed;

import android.app.NotificationChannel;

public final class ChannelFactory {

    // Android 8.0 and later only: the callers check the version.
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
