package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.Map;

// wireguard://secretKey@host:port?publickey=..&address=..&reserved=..&mtu=..#remarks, and wg-quick config files
public final class WireGuardParser extends ProfileParserBase {
    public static final WireGuardParser instance = new WireGuardParser();

    public final ProfileItem parseWireGuardUri(String link) throws Exception {
        URI uri = new URI(Utils.INSTANCE.fixIllegalUrl(link));
        if (uri.getRawQuery() == null || uri.getPort() <= 0) {
            return null;
        }
        Map<String, String> query = parseQuery(uri);
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.WIREGUARD);
        String fragment = uri.getFragment();
        profile.setRemarks(fragment == null ? "" : fragment);
        profile.setServer(_ExtKt.getIdnHost(uri));
        profile.setServerPort(String.valueOf(uri.getPort()));
        profile.setSecretKey(uri.getUserInfo());
        profile.setPublicKey(query.get("publickey"));
        profile.setLocalAddress(query.get("address"));
        profile.setReserved(query.get("reserved"));
        profile.setMtu(Utils.INSTANCE.parseInt(query.get("mtu"), 1420));
        return profile;
    }

    public final ProfileItem parseWireGuardConfig(String config) {
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.WIREGUARD);
        for (String line : config.split("\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) continue;
            String key = line.substring(0, eq).trim().toLowerCase();
            String value = line.substring(eq + 1).trim();
            switch (key) {
                case "privatekey": profile.setSecretKey(value); break;
                case "address": profile.setLocalAddress(value); break;
                case "mtu": profile.setMtu(Utils.INSTANCE.parseInt(value, 1420)); break;
                case "publickey": profile.setPublicKey(value); break;
                case "endpoint":
                    int colon = value.lastIndexOf(':');
                    if (colon <= 0) return null;
                    profile.setServer(value.substring(0, colon).replace("[", "").replace("]", ""));
                    profile.setServerPort(value.substring(colon + 1));
                    break;
                default: break;
            }
        }
        if (profile.getSecretKey() == null || profile.getServer() == null) {
            return null;
        }
        profile.setRemarks(String.valueOf(System.currentTimeMillis()));
        return profile;
    }
}
