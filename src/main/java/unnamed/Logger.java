package unnamed;

// The app's log buffer
public final class Logger {
    private Logger() {
    }

    public static void info(String message) {
    }
}
