package unnamed;

/**
 * The server editor's encoding, in its plain sense: encryptData encodes a field for storage and decryptData
 * shows it again. They run through AppUtils, whose encryptData/decryptData have the opposite names.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** The inverse of {@link #decodeAlt}, so that decodeAlt(prepareInput(text)) gives the text back. */
    public static String prepareInput(String text) {
        return AppUtils.encodeAlt(text);
    }

    public static String decodeAlt(String text) {
        return AppUtils.decodeAlt(text);
    }

    public static String encryptData(String text) {
        return AppUtils.decryptData(text);
    }

    public static String decryptData(String text) {
        return AppUtils.encryptData(text);
    }
}
