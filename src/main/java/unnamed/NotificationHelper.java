package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public final class NotificationHelper {

    /** Builds the services' ongoing notification. */
    public static final class NotificationBuilder {
        private final NotificationCompat.Builder builder;

        public NotificationBuilder(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public NotificationBuilder setTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public NotificationBuilder setText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public NotificationBuilder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public NotificationBuilder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public NotificationBuilder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public NotificationBuilder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public NotificationBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public NotificationBuilder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
