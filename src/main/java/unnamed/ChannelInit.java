package unnamed;

// Called before a notification channel is made; the platform's NotificationChannel needs no set-up of its own.
public final class ChannelInit {

    public static void init() {
    }
}
