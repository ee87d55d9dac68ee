/*
 * Static helpers shared across the app: reading text from streams, assets, private files, content
 * URIs, raw resources and the clipboard, writing private files, and running strings through
 * key-dependent transforms that delegate to PrefHelper, XteaCipher and Transformer. The two static
 * fields are shared state that the constructor fills, so an AppUtils must be constructed before
 * any method that reads settings. Key material always comes from getters on settings, so the same
 * input can give different output after settings change. Most methods turn failure into "" or null
 * rather than throwing, so callers must check results.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Random;
import java.util.Scanner;

public class AppUtils {
    /**
     * Assigned only by the constructor, so it is null until an AppUtils is built; methods that
     * read it then either throw NullPointerException or, where they catch, return "".
     */
    public static VpnSettings settings = null;
    /**
     * The application context from the constructor; getAppContext falls back to the application
     * singleton while this is still null.
     */
    public static Context appContext = null;

    /**
     * Extends IOException so callers that catch IOException also catch the size limit; the message
     * is formatted from a string resource with the name and the limit.
     */
    public static class SizeLimitException extends IOException {
        public SizeLimitException(String filename, long maxSize) {
            super(String.format(PrideVexApplication.getResourceString(R.string.SIZE_LIMIT_FORMAT), filename, maxSize));
        }
    }

    // Reads the whole stream; a positive maxLength limits the number of characters
    public static String readStreamLimited(InputStream input, long maxLength, String name) throws IOException {
        try {
            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[4096];
            while (true) {
                int n = reader.read(buffer, 0, buffer.length);
                if (n > 0) {
                    builder.append(buffer, 0, n);
                    // The check runs after each append, so up to one buffer of extra text is read
                    // before throwing: with maxLength 5000, the first read of 4096 passes and the
                    // second brings 8192, which throws.
                    if (maxLength > 0 && builder.length() > maxLength) {
                        throw new SizeLimitException(name, maxLength);
                    }
                } else {
                    return builder.toString();
                }
            }
        } finally {
            // The caller's stream is closed here even when the limit is hit, so it cannot be
            // reused afterwards.
            input.close();
        }
    }

    /**
     * Passes 0, so bundled assets of any size are read in full.
     */
    public static String readAssetText(Context ctx, String filename) throws IOException {
        return readStreamLimited(ctx.getResources().getAssets().open(filename), 0, filename);
    }

    /**
     * Reads from the app's private files directory; a missing file throws FileNotFoundException
     * from openFileInput.
     */
    public static String readFileText(Context ctx, String filename) throws IOException {
        return readStreamLimited(ctx.openFileInput(filename), 0, filename);
    }

    /**
     * Returns null for a null path and also for a path with no parent: "a.txt" gives null,
     * "/data/x" gives "/data".
     */
    public static String getParentPath(String path) {
        if (path != null) {
            return new File(path).getParent();
        }
        return null;
    }

    /**
     * Any exception, including a null settings, yields "".
     */
    public static String getSecretKey() {
        try {
            return settings.getStatusWithSpace();
        } catch (Exception err2) {
        }
        return "";
    }

    /**
     * Unlike getSecretKey this does not catch, so a null settings throws here.
     */
    public static String getKeyId() {
        return settings.getLastWarning();
    }

    /**
     * Three stages: encryptWithK keyed by the certificate, XteaCipher decryption keyed by
     * getKeyId, then transformText. Empty input or isCustomDefault gives "", and any failure also
     * gives "", so callers cannot tell failure from an empty result.
     */
    public static String decodeSecret(String str) {
        try {
            if (!str.isEmpty() && !settings.isCustomDefault()) {
                return transformText(XteaCipher.decryptString(encryptWithK(str), getKeyId()));
            }
            return "";
        } catch (Exception err) {
            return "";
        }
    }

    public static String transformText(String str) {
        Transformer transformer = new Transformer();
        transformer.setStep(new TransformStep());
        // The key id must be a decimal integer; otherwise NumberFormatException, which
        // decodeSecret catches.
        int keyId = Integer.parseInt(getKeyId());
        // The same transform runs twice with the same key on the result of the first pass.
        return transformer.transform(transformer.transform(str, keyId), keyId);
    }

    public static String encodeAlt(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        // Null and empty input return "" before PrefHelper is reached, so PrefHelper never sees
        // null here.
        return PrefHelper.encryptKey(str);
    }

    public static String decodeAlt(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return PrefHelper.encodeSetting(str);
    }

    // Turns each pair of alphabet characters into one byte
    public static String hexDecode(String str) {
        String strAlpha = CipherUtil.alphabet;
        char[] chars = str.toCharArray();
        int len = str.length() / 2;
        byte[] charBytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // High character index times 16 plus low index: indices 4 and 1 give 65. A character
            // missing from the alphabet has index -1 and still feeds the sum. With odd input
            // length the last character is dropped.
            charBytes[i] = (byte) ((strAlpha.indexOf(chars[i * 2]) * 16) + strAlpha.indexOf(chars[(i * 2) + 1]));
        }
        // Bytes become a String through the platform default charset.
        return new String(charBytes);
    }

    // Shifts letters five places within their case; other characters stay
    public static String shiftLetters(String str) {
        StringBuilder result = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isLetter(c)) {
                if (Character.isUpperCase(c)) {
                    // Wraps within the alphabet: 'Y' is 24, plus 5 is 29, mod 26 is 3, plus 65
                    // gives 'D'.
                    result.append((char) (((c - 'A' + 5) % 26) + 65));
                } else if (Character.isLowerCase(c)) {
                    result.append((char) (((c - 'a' + 5) % 26) + 97));
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Same pattern as the other encryptWith methods: null or empty gives "", otherwise PrefHelper
     * is keyed by a different settings value. This one supplies decodeSecret's first stage.
     */
    public static String encryptWithK(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return PrefHelper.writePublicSetting(settings.getCertificate(), str);
    }

    public static String encryptWithR(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return PrefHelper.readSecureSetting(settings.getKeyR(), str);
    }

    public static String encryptWithL(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return PrefHelper.readSetting(settings.getPasswordKey(), str);
    }

    public static String encryptWithF(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return PrefHelper.appendSetting(settings.getConfigSummary(), str);
    }

    public static String encryptWithV(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return PrefHelper.saveEncryptedSetting(settings.getNetworkIp(), str);
    }

    public static String encodeToken(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        // Needs no settings, so it works before the constructor has run.
        return PrefHelper.decryptSettingKey(str);
    }

    public static String decodeToken(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return PrefHelper.decodeSettingValue(str);
    }

    // One copy of the same string for every character of the input
    public static String maskText(String str) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            // The string is decoded again on every pass; empty input gives an empty result.
            result.append(StringDecoder.decode("", ""));
            i += 1;
        }
        return result.toString();
    }

    /**
     * Returns null on IOException, including FileNotFoundException from openInputStream.
     */
    public static String readUriText(Context context, Uri uri) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader =
                    new BufferedReader(
                            new InputStreamReader(context.getContentResolver().openInputStream(uri)));
            String line;
            while ((line = reader.readLine()) != null) {
                // "\n" is added after every line, so non-empty output always ends with a newline
                // and "\r\n" endings come back as "\n".
                builder.append(line).append("\n");
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    public static String readClipboardText(Context context) {
        ClipboardManager clipboardManager =
                context.getSystemService(ClipboardManager.class);
        // Only the first item of the primary clip is read; no service, no clip or no text gives
        // null.
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            CharSequence text =
                    clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(context);
            if (text != null) {
                return text.toString();
            }
        }
        return null;
    }

    public static File copyAssetToFiles(Context context) {
        try {
            // An existing file of that name is overwritten; any failure returns null.
            File file = new File(context.getFilesDir(), StringDecoder.decode("", ""));
            int len;
            try (InputStream is = context.getAssets().open(StringDecoder.decode("", ""));
                 OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024]; // 1KB buffer
                // The loop ends when read returns 0 or -1; try-with-resources closes both streams
                // even on error.
                while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                return file;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String readFileOrAsset(app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClientBase activity, String fileName) {
        String decoded;
        BufferedReader reader = null;
        try {
            File file = new File(activity.getFilesDir(), fileName);
            // A private file shadows the bundled asset of the same name, so one written by
            // writeFile takes precedence.
            if (file.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(fileName)));
            }
            StringBuilder builder = new StringBuilder();
            int bytesRead;
            char[] buffer = new char[1024];
            while ((bytesRead = reader.read(buffer, 0, buffer.length)) > 0) {
                builder.append(buffer, 0, bytesRead);
            }
            // Output goes through decodeSecret, so a text that fails to decode comes back as "",
            // not null.
            decoded = decodeSecret(builder.toString());
            return decoded;
        } catch (Exception e) {
            // Null is returned only when reading throws, after this toast with the exception
            // message.
            Toast.makeText(activity, StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void writeFile(Context context, String fileName, String content) throws IOException {
        // MODE_PRIVATE replaces existing content; bytes use the platform default charset.
        FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            stream.write(content.getBytes());
        } finally {
            stream.close();
        }
    }

    public static String decryptData(String data) {
        // Null data throws here, since the check is outside the try.
        if (data.isEmpty()) {
            return "";
        }
        String phrase = getSecretKey();
        try {
            return PrefHelper.decrypt(phrase, data);
        } catch (Exception e) {
            // A failed decryption returns this fixed string, not "", so it differs from the
            // empty-input result.
            return StringDecoder.decode("", "");
        }
    }

    public static String encryptData(String data) {
        if (data.isEmpty()) {
            return "";
        }
        String phrase = getSecretKey();
        try {
            return PrefHelper.encrypt(phrase, data);
        } catch (Exception e) {
            // Mirrors decryptData: empty input gives "", a failure gives the fixed string.
            return StringDecoder.decode("", "");
        }
    }

    public static void updateStoredSecret(Context context) {
        try {
            String value = PrefHelper.loadAppConfig(context);
            // The stored value is compared through getStatusWithSpace but written through
            // setUserCertificate; any exception, including a null loaded value, is ignored.
            if (!value.equals(settings.getStatusWithSpace())) {
                settings.setUserCertificate(value);
            }
        } catch (Exception err) {
        }
    }

    public static void updateStoredKey(Context context) {
        try {
            String value = PrefHelper.loadBaseConfig(context);
            // Same shape: compared through getLastWarning, written through setLastServer, failures
            // ignored.
            if (!value.equals(settings.getLastWarning())) {
                settings.setLastServer(value);
            }
        } catch (Exception err) {
        }
    }

    public static Context getAppContext() {
        return appContext == null ? PrideVexApplication.getInstance() : appContext;
    }

    /**
     * Its only effect is setting both static fields; each new construction replaces them for every
     * caller.
     */
    public AppUtils(Context context) {
        appContext = context.getApplicationContext();
        settings = VpnSettings.getInstance(getAppContext());
    }

    /**
     * Any failure, including a missing clipboard service, is logged and gives false.
     */
    public static boolean copyToClipboard(Context context, String txt) {
        try {
            ClipboardManager manager = context.getSystemService(ClipboardManager.class);
            manager.setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), txt));
            return true;
        } catch (Exception err) {
            Logger.error(err.getMessage());
        }
        return false;
    }

    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        // Tokens are appended with nothing between them, so text matching the delimiter is dropped
        // from the result.
        Scanner scanner = new Scanner(inputStream, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder stringBuilder = new StringBuilder();
        while (scanner.hasNext()) {
            stringBuilder.append(scanner.next());
        }
        scanner.close();
        return stringBuilder.toString();
    }

    public static boolean renameFile(String oldPath, String newPath) {
        if (!(oldPath == null || newPath == null)) {
            // False when either path is null or File.renameTo fails.
            return new File(oldPath).renameTo(new File(newPath));
        }
        return false;
    }

    // Splits the text and returns one randomly chosen, trimmed part
    public static String pickRandomEntry(String text) {
        if (text != null && !text.isEmpty()) {
            // Without a separator the whole trimmed text comes back; null or empty input is
            // returned unchanged.
            if (!text.contains(StringDecoder.decode("", ""))) {
                return text.trim();
            }
            String[] parts = text.split(StringDecoder.decode("", ""));
            // split drops trailing empty strings, so text that is only separators yields an empty
            // array and falls back to the whole trimmed text.
            if (parts.length == 0) {
                return text.trim();
            }
            // nextInt(n) is uniform over 0 to n-1: with three parts, each has a one-in-three
            // chance.
            text = parts[new Random().nextInt(parts.length)].trim();
        }
        return text;
    }

    // Read-side layers of stored values; each hands back its input
    public static String normalize(String str) {
        // Returns the same reference, so null passes through as null.
        return str;
    }

    public static String unscramble(String str) {
        return str;
    }

    public static String deobfuscate(String str) {
        return str;
    }

    public static String decode(String str) {
        return str;
    }

    public static String expand(String str) {
        return str;
    }

    public static String unwrap(String str) {
        return str;
    }

    public static String restore(String str) {
        return str;
    }

    public static String strip(String str) {
        return str;
    }
}
