package unnamed;

// Strings (R.string)
public final class ResIds {
    private ResIds() {
    }

    public static final int ERROR_EMPTY = R.string.ERROR_EMPTY;
    public static final int ERROR_PARSE = R.string.ERROR_PARSE;
    public static final int SIZE_LIMIT_FORMAT = R.string.SIZE_LIMIT_FORMAT;
    public static final int b = R.string.advanced_settings;
    public static final int bg_type_app = R.string.bg_type_app;
    public static final int connectedText = R.string.connectedText;
    public static final int copied_to_clipboard = R.string.copied_to_clipboard;
    public static final int disconnectedText = R.string.disconnectedText;
    public static final int dnsTitle = R.string.dnsTitle;
    public static final int errorMessage = R.string.errorMessage;
    public static final int failure_message = R.string.failure_message;
    public static final int processStarted = R.string.processStarted;
    public static final int reconnectingText = R.string.reconnectingText;
    public static final int restartMessage = R.string.restartMessage;
    public static final int session_label = R.string.session_label;
    public static final int versionLabel = R.string.versionLabel;
    public static final int vpnStarting = R.string.vpnStarting;
    public static final int vpnStopping = R.string.vpnStopping;
    public static final int wifi_tethering = R.string.wifi_tethering;
}
