/*
 * Turns hex text into bytes two digits at a time, so "0aFF" gives {10, -1}. With an odd length the
 * last digit is ignored.
 */
package unnamed;

// Hexadecimal text to bytes
public final class HexCodec {
    private HexCodec() {
    }

    public static byte[] decode(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
