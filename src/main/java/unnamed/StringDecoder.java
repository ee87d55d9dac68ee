package unnamed;

// The code's own strings were removed; each call stands for one of them and hands back its first argument.
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String value, String key) {
        return value;
    }
}
