/*
 * Turns a hysteria2 share link into a ProfileItem, and turns a ProfileItem back into the hysteria2
 * core's client config bean. parse fills server, port, password, SNI, insecure, obfs password and
 * pin from the link. getBean reads those same fields and adds a local SOCKS port.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.Map;

// Hysteria2 profiles: hysteria2://auth@host:port?sni=..&obfs-password=..#remarks, and the hysteria2 core's client config
public final class Hysteria2Parser extends ProfileParserBase {
    public static final Hysteria2Parser INSTANCE = new Hysteria2Parser();

    public final ProfileItem parse(String str) throws Exception {
        URI uri = new URI(Utils.INSTANCE.fixIllegalUrl(str));
        // A link without an explicit port (getPort gives -1) yields null instead of a profile.
        if (uri.getPort() <= 0) {
            return null;
        }
        Map<String, String> query = parseQuery(uri);
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.HYSTERIA2);
        String fragment = uri.getFragment();
        // The text after # becomes the remarks, already percent-decoded by URI. A link with no
        // fragment gets "".
        profile.setRemarks(fragment == null ? "" : fragment);
        profile.setServer(_ExtKt.getIdnHost(uri));
        profile.setServerPort(String.valueOf(uri.getPort()));
        // The user-info part before @ is stored as the auth password.
        profile.setPassword(uri.getUserInfo());
        // Every parsed profile is marked tls.
        profile.setSecurity("tls");
        profile.setSni(query.get("sni"));
        // Only the exact value "1" turns insecure on; "true" or no parameter leaves it off.
        profile.setInsecure("1".equals(query.get("insecure")));
        profile.setObfsPassword(query.get("obfs-password"));
        profile.setPinSHA256(query.get("pinSHA256"));
        return profile;
    }

    /** Client config with a local SOCKS5 inbound on socksPort. */
    public final Hysteria2Bean getBean(ProfileItem profile, int socksPort) {
        // A salamander obfs block is added only when an obfs password is set. Otherwise that field
        // of the bean is null.
        String obfs = profile.getObfsPassword();
        return new Hysteria2Bean(
                profile.getServer() + ":" + profile.getServerPort(),
                profile.getPassword(),
                true,
                obfs == null || obfs.isEmpty() ? null : new Hysteria2Bean.ObfsBean("salamander", new Hysteria2Bean.ObfsBean.SalamanderBean(obfs)),
                new Hysteria2Bean.Socks5Bean("127.0.0.1:" + socksPort),
                new Hysteria2Bean.TlsBean(profile.getSni(), profile.getInsecure(), profile.getPinSHA256()));
    }
}
