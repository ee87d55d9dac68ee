/*
 * Keeps a random salt in the given SharedPreferences and derives a password-based secret key from
 * it, exposing salt, IV, key and algorithm name as public fields. The constructor runs
 * initialize(false), which reuses a stored salt when it loads. Otherwise it deletes the entries
 * under keyPrefix, writes a fresh salt and reads it back. Entry names are built by formatting
 * keyPrefix with a key name and type.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePrefs {
    public static final String TAG = StringDecoder.decode("", "");
    public String keyPrefix = StringDecoder.decode("", "");
    public final SharedPreferences prefs;
    public byte[] salt;
    public IvParameterSpec iv;
    public SecretKey secretKey;
    public String algorithm;

    public SecurePrefs(SharedPreferences prefs) {
        this.prefs = prefs;
        initialize(false);
    }

    public final void saveSalt() {
        // The 16 random bytes are stored Base64 with NO_WRAP, so the saved string has no line
        // breaks.
        byte[] bytes = new byte[16];
        (new SecureRandom()).nextBytes(bytes);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(bytes, Base64.NO_WRAP));
        // apply updates the in-memory map at once, so the loadSalt call that follows in initialize
        // already sees the new salt.
        editor.apply();
    }

    public final byte[] loadSalt() {
        try {
            String string = this.prefs.getString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            // Any decoding error is caught and yields null, which initialize treats like a missing
            // salt and regenerates.
            return string != null ? Base64.decode(string, Base64.DEFAULT) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * With a null keyName only keyPrefix is formatted in.
     */
    public final String buildKeyPrefix(String keyName) {
        return keyName != null ? String.format(StringDecoder.decode("", ""), keyPrefix, keyName) : String.format(StringDecoder.decode("", ""), keyPrefix);
    }

    public final String buildKey(String keyName, String secType) {
        return String.format(StringDecoder.decode("", ""), keyPrefix, keyName, secType);
    }

    // Loads or regenerates the salt and derives the secret key; on failure key and prefix are cleared.
    public void initialize(boolean newKey) {
        algorithm = StringDecoder.decode("", "");
        byte[] iv2 = new byte[]{};
        String alt = StringDecoder.decode("", "");
        salt = null;
        if (!newKey) salt = loadSalt();
        if (newKey || salt == null) {
            // Removal is queued before saveSalt, so the fresh salt entry is written after the old
            // entries are cleared.
            removeKeysWithPrefix(null);
            saveSalt();
            salt = loadSalt();
        }
        if (salt != null) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance(StringDecoder.decode("", ""));
                // Runs 10000 iterations and asks for a 128-bit key, which is 16 bytes.
                KeySpec spec = new PBEKeySpec(alt.toCharArray(), salt, 10000, 128);
                SecretKey key = factory.generateSecret(spec);
                secretKey = new SecretKeySpec(key.getEncoded(), algorithm);
                iv = new IvParameterSpec(iv2);
                return;
            } catch (Exception ignored) {
                StringDecoder.decode("", "");
            }
        }
        secretKey = null;
        keyPrefix = null;
    }

    public void removeKeysWithPrefix(String keyName) {
        SharedPreferences.Editor editor = prefs.edit();
        // Editor removals are staged until apply, so they do not change the key set while it is
        // being iterated.
        Set<String> keys = prefs.getAll().keySet();
        String prefix = buildKeyPrefix(keyName);
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void removeKey(String key, String secType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(buildKey(key, secType));
        editor.apply();
    }

}
