/*
 * Tests SecurePrefs' salt on a plain SharedPreferences file. Building it removes an unrelated
 * existing entry and creates a 16-byte salt. A second instance on the same file reuses that salt,
 * and after removeKey, loadSalt finds none.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// SecurePrefs' own store: its salt. Its key names and prefix are hidden (blank), so every key it builds is "".
@RunWith(RobolectricTestRunner.class)
@Config(application = PrideVexApplication.class)
public class StoresTest {
    @Test
    public void securePrefsKeepsItsSaltUntilTheKeyIsRemoved() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("secure", Context.MODE_PRIVATE);
        // commit writes the entry at once, so it is already there when SecurePrefs is built.
        prefs.edit().putString("old", "x").commit();
        SecurePrefs first = new SecurePrefs(prefs);
        assertFalse(prefs.contains("old"));
        assertEquals(16, first.salt.length);
        SecurePrefs second = new SecurePrefs(prefs);
        // The second instance must load the stored salt, not make a new one.
        assertArrayEquals(first.salt, second.salt);
        second.removeKey("salt", "type");
        assertNull(second.loadSalt());
    }
}
