package unnamed;

// Hides the code's own built-in strings (defaults, links); like StringDecoder it hands back what it is given
public final class CipherUtil {
    public static final String KEY_HEX = "";
    public static final String alphabet = "0123456789abcdef";

    private CipherUtil() {
    }

    public static String decrypt(String value) {
        return value;
    }

    public static String decrypt(String value, String key) {
        return value;
    }

    public static String encrypt(String value) {
        return value;
    }
}
