/*
 * Tests that vmess, vless and shadowsocks links import into the store, and that malformed or empty
 * input returns error resource ids. It also checks the outbounds the vless and trojan parsers
 * build, and a save, load and remove round trip through ProfileStore.
 */
package unnamed;

import static org.junit.Assert.*;

import android.util.Base64;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * NO_WRAP keeps the Base64 on one line, so no line break ends up inside a link.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void importProfileParsesLinksOfSeveralSchemesIntoTheStore() {
        // The vmess payload is Base64 JSON: ps is the remark, add the server, net the network, and
        // the rest sets host, path, id and TLS.
        String vmess = "vmess://" + b64("{\"ps\":\"vm\",\"add\":\"a.example\",\"port\":\"443\",\"id\":\"u1\",\"net\":\"ws\",\"host\":\"h.example\",\"path\":\"/p\",\"tls\":\"tls\"}");
        String vless = "vless://u2@b.example:8443?type=grpc&serviceName=svc&security=reality&pbk=KEY&flow=xtls-rprx-vision#vl";
        // The shadowsocks user part is Base64 of "method:password", so the stored password reads
        // back as "pw".
        String ss = "ss://" + b64("aes-128-gcm:pw") + "@c.example:8388#sh";
        assertEquals(0, ConfigImporter.INSTANCE.importProfile(vmess, "s", null, null));
        assertEquals(0, ConfigImporter.INSTANCE.importProfile(vless, "s", null, null));
        assertEquals(0, ConfigImporter.INSTANCE.importProfile(ss, "s", null, null));
        ProfileItem vm = ProfileUtil.INSTANCE.findProfileByRemarks("vm");
        assertEquals("a.example", vm.getServer());
        assertEquals("ws", vm.getNetwork());
        ProfileItem vl = ProfileUtil.INSTANCE.findProfileByRemarks("vl");
        assertEquals("8443", vl.getServerPort());
        assertEquals("KEY", vl.getPublicKey());
        assertEquals("pw", ProfileUtil.INSTANCE.findProfileByRemarks("sh").getPassword());
    }

    @Test
    public void malformedLinkIsRejected() {
        // Failures return string resource ids: ERROR_PARSE for this vless link and ERROR_EMPTY for
        // empty text, while success returns 0.
        assertEquals(R.string.ERROR_PARSE, ConfigImporter.INSTANCE.importProfile("vless://u@host.example:443", "s", null, null));
        assertEquals(R.string.ERROR_EMPTY, ConfigImporter.INSTANCE.importProfile("", "s", null, null));
    }

    @Test
    public void outboundsCarryServerTransportAndTls() throws Exception {
        ProfileItem vl = VlessParser.INSTANCE.parse("vless://u2@b.example:8443?type=ws&host=w.example&security=tls&flow=f#x");
        V2rayConfig.OutboundBean out = VlessParser.INSTANCE.toOutbound(vl);
        assertEquals("b.example", out.getServerAddress());
        assertEquals("f", out.getSettings().getVnext().get(0).getUsers().get(0).getFlow());
        // The link has no sni, so the TLS server name comes from host, w.example.
        assertEquals("w.example", out.getStreamSettings().getTlsSettings().getServerName());
        ProfileItem tr = TrojanUriParser.instance.parseTrojanUri("trojan://pw@t.example:443#t");
        V2rayConfig.OutboundBean tout = TrojanUriParser.instance.buildOutbound(tr);
        assertEquals("pw", tout.getPassword());
        assertEquals(Integer.valueOf(443), tout.getServerPort());
    }

    @Test
    public void storeRoundTripThroughMmkv() {
        ProfileItem p = ProfileItem.Companion.create(EConfigType.SOCKS);
        p.setRemarks("r");
        // Saving under the empty guid returns a guid, and every read below uses it.
        String guid = ProfileStore.INSTANCE.saveProfile("", p);
        assertEquals("r", ProfileStore.INSTANCE.getProfile(guid).getRemarks());
        assertTrue(ProfileStore.INSTANCE.loadProfileIds().contains(guid));
        ProfileStore.INSTANCE.removeProfile(guid);
        // After removal, getProfile returns null, not an empty profile.
        assertNull(ProfileStore.INSTANCE.getProfile(guid));
    }
}
