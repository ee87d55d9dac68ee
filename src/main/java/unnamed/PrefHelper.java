/*
 * Text from encrypt decrypts back to the original with the same passphrase, because both methods
 * build their cipher through one helper that derives the key identically. The two load methods
 * return values read from VpnSettings.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers behind AppUtils. encrypt / decrypt a shared config entry
 * with a passphrase (AES-CBC, key = SHA-256 of the passphrase, random IV before the data, Base64).
 * The other members hide the app's own built-in secrets, which were removed: they hand back what they are given.
 */
public final class PrefHelper {
    private PrefHelper() {
    }

    public static String encrypt(String phrase, String data) throws Exception {
        // Every call draws a fresh 16-byte IV, AES's block size, so encrypting the same text twice
        // gives different output.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, phrase, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
        // The output is the 16 IV bytes followed by the ciphertext. For example, 10 bytes of UTF-8
        // text pad to one 16-byte block, giving 32 bytes, or 44 Base64 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String phrase, String data) throws Exception {
        // DEFAULT decoding tolerates line breaks in the input. Decoded input shorter than 16 bytes
        // makes the IV copy throw.
        byte[] in = Base64.decode(data.trim(), Base64.DEFAULT);
        byte[] iv = new byte[16];
        System.arraycopy(in, 0, iv, 0, iv.length);
        // Only the bytes after the IV are decrypted. A wrong passphrase usually fails here with a
        // padding error instead of giving garbled text.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, phrase, iv).doFinal(in, iv.length, in.length - iv.length);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String phrase, byte[] iv) throws Exception {
        // SHA-256 always gives 32 bytes, so the key is AES-256 whatever the passphrase's length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encryptKey(String text) {
        return text;
    }

    public static String encodeSetting(String text) {
        return text;
    }

    public static String writePublicSetting(String key, String text) {
        return text;
    }

    public static String readSecureSetting(String key, String text) {
        return text;
    }

    public static String readSetting(String key, String text) {
        return text;
    }

    public static String appendSetting(String key, String text) {
        return text;
    }

    public static String saveEncryptedSetting(String key, String text) {
        return text;
    }

    public static String decryptSettingKey(String text) {
        return text;
    }

    public static String decodeSettingValue(String text) {
        return text;
    }

    public static String loadAppConfig(Context context) {
        return VpnSettings.getInstance(context).getStatusWithSpace();
    }

    public static String loadBaseConfig(Context context) {
        return VpnSettings.getInstance(context).getLastWarning();
    }
}
