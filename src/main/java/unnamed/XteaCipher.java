/*
 * Decrypts data with an XXTEA-style block cipher. Bytes are packed little-endian into 32-bit
 * words, deciphered with a 128-bit key, then unpacked using a plaintext length stored in the last
 * word. decryptString takes hex input, decryptWithKey turns a string key into bytes, and padKey
 * zero-pads or truncates the key to 16 bytes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class XteaCipher {

    public static int mix(int sum, int y, int z, int p, int e, int[] key) {
        // (p & 3) ^ e selects one of four key words, so the key array needs at least four entries.
        return ((sum ^ y) + (key[p & 3 ^ e] ^ z)) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
    }

    public static final byte[] decryptWithKey(byte[] data, String key) {
        try {
            return decryptBytes(data, key.getBytes(StringDecoder.decode("", "")));
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public static final byte[] decryptBytes(byte[] data, byte[] key) {
        // Empty input is returned as the same array, without any processing.
        if (data.length == 0) { return data; }
        // Data and key are packed without a length word; the plaintext length is then read from
        // the last deciphered word in toBytes(..., true).
        return toBytes(decipher(toInts(data, false), toInts(padKey(key), false)), true);
    }

    public static int[] decipher(int[] v, int[] k) {
        int n = v.length - 1;
        // Input of one word, which is 4 bytes or fewer, is returned without being deciphered.
        if (n < 1) return v;

        // Rounds q = 6 + 52/(n+1). Example: 8 words gives n=7 and q=6+6=12. sum starts at q times
        // the constant and drops by it each round, running the rounds in reverse.
        int q = 6 + 52 / (n + 1);
        int sum = q * 772515655;
        int y = v[0];

        do {
            int e = sum >>> 2 & 3;
            // Words are processed from last to second, each using its left neighbour as z and the
            // previous result as y. Word 0 then wraps around and uses the last word as z.
            for (int p = n; p > 0; p--) {
                int z = v[p - 1];
                int current = v[p];
                y = (current - mix(sum, y, z, p, e, k));
                v[p] = y;
            }

            int lastZ = v[n];
            int firstElement = v[0];
            y = (firstElement - mix(sum, y, lastZ, 0, e, k));
            v[0] = y;

            sum -= 772515655;
        } while (--q > 0);
        return v;
    }

    public static final String decryptString(String data, String key) {
        try {
            byte[] decodedBytes = HexCodec.decode(data);
            byte[] decryptedBytes = decryptWithKey(decodedBytes, key);
            // The result is null when toBytes rejects the stored length.
            return (decryptedBytes != null) ? new String(decryptedBytes, StringDecoder.decode("", "")) : null;
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public static byte[] padKey(byte[] raw) {
        // A 16-byte key is used as it is; a shorter key is zero-padded and a longer one truncated,
        // so a 20-byte key keeps its first 16 bytes.
        if (raw.length == 16) {
            return raw;
        } else {
            byte[] key = new byte[16];
            if (raw.length < 16) {
                System.arraycopy(raw, 0, key, 0, raw.length);
            } else {
                System.arraycopy(raw, 0, key, 0, 16);
            }
            return key;
        }
    }

    public static byte[] toBytes(int[] v, boolean includeLength) {
        int n = v.length << 2;

        if (includeLength) {
            int m = v[v.length - 1];
            int m2 = n - 4;
            // The stored length must lie between n-7 and n-4. Example: 3 words gives n=12, so
            // lengths 5 to 8 are accepted and any other value returns null.
            if (m < m2 - 3 || m > m2) return null;
            n = m;
        }

        byte[] d = new byte[n];

        for (int i = 0; i < n; i++) {
            // Byte i comes from word i/4, shifted right by 8*(i%4), which is little-endian order.
            d[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }

        return d;
    }

    public static int[] toInts(byte[] d, boolean includeLength) {
        // The word count rounds up, so 5 bytes need 2 words; unused high bytes stay zero.
        int n = ((d.length & 3) == 0)
                ? (d.length >>> 2)
                : ((d.length >>> 2) + 1);
        int[] v;

        if (includeLength) {
            v = new int[n + 1];
            // With includeLength set, one extra final word holds the byte length.
            v[n] = d.length;
        } else {
            v = new int[n];
        }

        for (int i = 0, len = d.length; i < len; i++) {
            v[i >>> 2] |= (d[i] & 0xFF) << ((i & 3) << 3);
        }

        return v;
    }
}
