/*
 * Tests link and JSON imports into the profile store, the outbounds the vmess, vless and HTTP
 * converters build, a bypass-rule lookup, and ServerViewModel's import, filter, reload and clear.
 * Each test imports through ConfigImporter or the view model, then reads the result back through
 * ProfileStore and ProfileUtil, or inspects the OutboundBean a parser returns. The config helpers
 * build one-line JSON with a freedom outbound and a vless outbound on port 8443 whose user id is
 * "pw". Profiles can then be told apart by remarks and server.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Looper;
import android.util.Base64;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.dto.SubscriptionItem;
import com.belvetec.ang.dto.V2rayConfig.OutboundBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

// Imports of links and JSON configs into the MMKV profile store, the outbound builders and the server list model.
// The JSON markers of ConfigImporter are hidden (blank), so every text, links included, takes the raw JSON path there.
@RunWith(RobolectricTestRunner.class)
@Config(application = PrideVexApplication.class)
public class ImportTest {
    /**
     * The rule text goes into the rules array as it is, so "" gives an empty array and any other
     * value must be valid JSON object text.
     */
    private static String config(String remarks, String server, String rule) {
        return "{\"remarks\":\"" + remarks + "\",\"outbounds\":[{\"protocol\":\"freedom\"},{\"protocol\":\"vless\",\"settings\":"
                + "{\"vnext\":[{\"address\":\"" + server + "\",\"port\":8443,\"users\":[{\"id\":\"pw\"}]}]}}],"
                + "\"routing\":{\"rules\":[" + rule + "]}}";
    }

    private static String config(String remarks, String server) {
        return config(remarks, server, "");
    }

    /**
     * The stored profile ids; tests use the list's size and positions to see how many profiles
     * were kept and which is which.
     */
    private static List<String> ids() {
        return ProfileStore.INSTANCE.loadProfileIds();
    }

    @Test
    public void textBlockCountsImportedLinesAndReplacesTheSubscription() {
        // Two JSON lines and a vmess line; only the two JSON lines are counted.
        String block = config("one", "a.example") + "\n" + config("two", "b.example") + "\nvmess://bm90IGpzb24=";
        assertEquals(2, ConfigImporter.INSTANCE.importConfigsFromText(block, "sub", false, "group", true));
        // Importing the identical block again still returns 2 and leaves 2 ids. The second run
        // replaces what the first stored for "sub" instead of adding to it.
        assertEquals(2, ConfigImporter.INSTANCE.importConfigsFromText(block, "sub", false, "group", true));
        assertEquals(2, ids().size());
        ProfileItem two = ProfileUtil.INSTANCE.findProfileByRemarks("two");
        // A JSON line is stored as a CUSTOM profile, tagged with the subscription id passed to the
        // import.
        assertEquals(EConfigType.CUSTOM, two.getConfigType());
        assertEquals("sub", two.getSubscriptionId());
    }

    @Test
    public void jsonArrayGivesOneProfilePerElementWithItsOwnConfig() {
        String array = "[" + config("one", "a.example") + "," + config("two", "b.example") + "]";
        // Each array element becomes its own profile: 2 elements give a count of 2.
        assertEquals(2, ConfigImporter.INSTANCE.importRawProfiles(array, "s"));
        ProfileItem one = ProfileUtil.INSTANCE.findProfileByRemarks("one");
        // Server, port and user id come from the vless outbound's first vnext entry; the port
        // reads back as the string "8443".
        assertEquals("a.example", one.getServer());
        assertEquals("8443", one.getServerPort());
        assertEquals("pw", one.getPassword());
        // Index 1 is the profile for "one" here. Its stored JSON must hold only its own element,
        // not the whole array.
        String raw = ProfileStore.INSTANCE.getConfigJson(ids().get(1));
        assertTrue(raw, raw.contains("\"address\":\"a.example\",\"port\":8443,"));
        assertFalse(raw.contains("b.example"));
    }

    @Test
    public void subscriptionFilterAndLastSelectedServerDecideWhatIsKept() {
        SubscriptionItem sub = new SubscriptionItem();
        // The filter "keep.*" is matched against the remarks: "drop" fails it and "keep1" passes.
        sub.setFilter("keep.*");
        // -1 means the link was left out by the filter; 0 means it was stored.
        assertEquals(-1, ConfigImporter.INSTANCE.importProfile("trojan://pw@t.example:443#drop", "s", sub, null));
        assertEquals(0, ConfigImporter.INSTANCE.importProfile("trojan://pw@t.example:443#keep1", "s", sub, null));
        ProfileItem last = ProfileUtil.INSTANCE.findProfileByRemarks("keep1");
        String socks = "socks://" + Base64.encodeToString("u:p".getBytes(), Base64.NO_WRAP) + "@t.example:443#keep2";
        // keep2 passes the filter, but with keep1 given as the last selected profile the store
        // still holds a single profile afterwards.
        assertEquals(0, ConfigImporter.INSTANCE.importProfile(socks, "s", sub, last));
        assertEquals(1, ids().size());
    }

    @Test
    public void vmessUriFormAndItsOutbound() throws Exception {
        // The fragment is percent-decoded: "US%2B1" becomes "US+1".
        ProfileItem p = VmessParser.INSTANCE.parse("vmess://uid@v.example:443?type=grpc&serviceName=svc&security=tls&authority=au.example#US%2B1");
        assertEquals("US+1", p.getRemarks());
        // The query fields move into the outbound: serviceName into the gRPC settings, authority
        // into the TLS server name.
        OutboundBean out = VmessParser.INSTANCE.toOutbound(p);
        assertEquals("v.example", out.getServerAddress());
        assertEquals(Integer.valueOf(443), out.getServerPort());
        assertEquals("uid", out.getPassword());
        assertEquals("svc", out.getStreamSettings().getGrpcSettings().getServiceName());
        assertEquals("au.example", out.getStreamSettings().getTlsSettings().getServerName());
    }

    @Test
    public void vlessRealityOverXhttp() throws Exception {
        // extra is percent-encoded JSON; it must come out as a JSON object in the serialized
        // stream settings, not as a string.
        ProfileItem p = VlessParser.INSTANCE.parse("vless://id@r.example:443?type=xhttp&mode=packet-up"
                + "&extra=%7B%22xPaddingBytes%22%3A%22100-1000%22%7D&security=reality&pbk=PK&sid=ab12&spx=%2Fs&sni=sni.example#r");
        OutboundBean.StreamSettingsBean stream = VlessParser.INSTANCE.toOutbound(p).getStreamSettings();
        assertEquals("xhttp", stream.getNetwork());
        assertEquals("packet-up", stream.getXhttpSettings().getMode());
        assertTrue(ConfigSerializer.INSTANCE.toJson(stream).contains("\"extra\":{\"xPaddingBytes\":\"100-1000\"}"));
        // With security=reality the TLS block stays null, and the keys go to realitySettings,
        // which uses the same settings type.
        assertNull(stream.getTlsSettings());
        OutboundBean.StreamSettingsBean.TlsSettingsBean reality = stream.getRealitySettings();
        assertEquals("PK", reality.getPublicKey());
        assertEquals("ab12", reality.getShortId());
        // spx=%2Fs decodes to "/s".
        assertEquals("/s", reality.getSpiderX());
        assertEquals("sni.example", reality.getServerName());
    }

    @Test
    public void httpOutboundCarriesUserOnlyWhenGiven() {
        ProfileItem http = ProfileItem.Companion.create(EConfigType.HTTP);
        http.setServer("h.example");
        http.setServerPort("3128");
        http.setUsername("u");
        http.setPassword("p");
        // The port is kept as the text "3128" on the profile and becomes the int 3128 in the
        // outbound server.
        OutboundBean.OutSettingsBean.ServersBean server = HttpProfileConverter.INSTANCE.toOutboundBean(http).getSettings().getServers().get(0);
        assertEquals("h.example", server.getAddress());
        assertEquals(3128, server.getPort());
        assertEquals("u", server.getUsers().get(0).getUser());
        assertEquals("p", server.getUsers().get(0).getPass());
        // An empty username drops the users list entirely, even though the password is still set.
        http.setUsername("");
        assertNull(HttpProfileConverter.INSTANCE.toOutboundBean(http).getSettings().getServers().get(0).getUsers());
    }

    // The rule's outbound tag and the entry looked for are hidden (blank), so the rule here names "".
    @Test
    public void bypassRuleIsLookedUpInTheSelectedCustomConfig() {
        ConfigImporter.INSTANCE.importRawProfiles(config("c", "a.example", "{\"outboundTag\":\"\",\"domain\":[\"example.com\"]}"), "s");
        // With the blank tag, a rule that only lists domains is not found as a bypass rule.
        assertFalse(ProfileUtil.INSTANCE.hasBypassRule());
        // The first profile is removed, so only the second config is in the store when the lookup
        // runs again.
        ProfileStore.INSTANCE.removeProfile(ids().get(0));
        ConfigImporter.INSTANCE.importRawProfiles(config("c", "a.example", "{\"outboundTag\":\"\",\"ip\":[\"\"]}"), "s");
        // The same tag with an ip list is found.
        assertTrue(ProfileUtil.INSTANCE.hasBypassRule());
    }

    @Test
    public void serverModelImportsAndFiltersConfigs() {
        ServerViewModel model = new ServerViewModel(RuntimeEnvironment.getApplication());
        assertTrue(model.importProfile(config("alpha", "a.example"), "group", true));
        assertTrue(model.importProfile(config("beta", "b.example"), "group", true));
        assertFalse(model.importProfile("vmess://not-json", "group", true));
        // The model lists the newer import first: index 0 is beta, and the store keeps its JSON
        // exactly as given.
        assertEquals(config("beta", "b.example"), ProfileStore.INSTANCE.getConfigJson((String) model.profileIds.get(0)));
        assertEquals(2, model.serverCache.size());
        // With "al" as the remarks filter, alpha is kept and beta dropped.
        model.remarksFilter = "al";
        model.filterServers();
        assertEquals("alpha", ((ServersCache) model.serverCache.get(0)).getProfile().getRemarks());
        assertEquals(1, model.serverCache.size());
        // Filtering on subscription "other" leaves nothing, because both profiles were imported
        // with "group".
        model.subscriptionFilter = "other";
        model.filterServers();
        assertTrue(model.serverCache.isEmpty());
    }

    @Test
    public void serverModelReloadsAndClears() {
        ServerViewModel model = new ServerViewModel(RuntimeEnvironment.getApplication());
        model.importProfile(config("alpha", "a.example"), "group", true);
        // beta is written to the store directly, so the model only sees it after reloadServers.
        ConfigImporter.INSTANCE.importRawProfiles(config("beta", "b.example"), "s");
        model.reloadServers();
        // Runs what reloadServers posted to the main looper, so the cache is filled before the
        // checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, model.serverCache.size());
        assertEquals(Integer.valueOf(-1), model.getRepository().getValue());
        // clearServers empties the model's lists and removes the profiles from the store.
        model.clearServers();
        assertTrue(model.profileIds.isEmpty() && model.serverCache.isEmpty() && ids().isEmpty());
        model.importProfile(config("alpha", "a.example"), "group", true);
        // clearAll also leaves the store without profiles.
        model.clearAll();
        assertTrue(ids().isEmpty());
    }
}
