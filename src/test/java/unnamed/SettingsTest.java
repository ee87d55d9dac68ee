/*
 * Tests that VpnSettings getters read back what the setters stored, and that AppUtils.encryptData
 * and decryptData round-trip text under the current user certificate. setUp puts the same settings
 * instance into AppUtils.settings, so a certificate set in a test is the one the encryption uses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private VpnSettings settings;

    @Before
    public void setUp() {
        settings = VpnSettings.getInstance(RuntimeEnvironment.getApplication());
        // The encryption test sets the certificate on this instance, so AppUtils must hold the
        // same one.
        AppUtils.settings = settings;
    }

    @Test
    public void appFilterAndNetworkChoiceReadBackWhatIsWritten() {
        settings.setAppFilterEnabled(true);
        settings.setBypassSelectedApps(true);
        settings.setSelectedNetworkName("home-wifi");
        assertTrue(settings.isAppFilterEnabled());
        assertTrue(settings.isBypassSelectedApps());
        assertEquals("home-wifi", settings.getSelectedNetworkName());
        // Switching the flag back off checks that the stored value really changes, not just that
        // it starts out true.
        settings.setAppFilterEnabled(false);
        assertFalse(settings.isAppFilterEnabled());
    }

    @Test
    public void advancedSettingsReadBackWhatTheScreenWrites() {
        settings.setProxyHost("proxy.local");
        settings.setHeaderKey("X-Key");
        settings.setRetryCount(4);
        settings.setLocalPort(1080);
        settings.setUdpEnabled(true);
        settings.setSplitRouting(true);
        assertEquals("proxy.local", settings.getProxyHost());
        assertEquals("X-Key", settings.getHeaderKey());
        assertEquals(4, settings.getRetryCount());
        assertEquals(1080, settings.getLocalPort());
        assertTrue(settings.isUdpEnabled());
        assertTrue(settings.isSplitRouting());
    }

    @Test
    public void sharedEntryDecodesBackToTheSameEntry() {
        settings.setUserCertificate("passphrase");
        String entry = "{\"name\":\"server one\",\"port\":443}";
        String shared = AppUtils.encryptData(entry);
        // The shared text must differ from the entry, so the entry is not passed through
        // unchanged.
        assertNotEquals(entry, shared);
        assertEquals(entry, AppUtils.decryptData(shared));
        settings.setUserCertificate("another");
        // Decrypting under a different certificate must not give the entry back, so the
        // certificate feeds the key.
        assertNotEquals(entry, AppUtils.decryptData(shared));
    }
}
