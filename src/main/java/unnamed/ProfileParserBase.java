package unnamed;

import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

// Shared part of the share-link parsers: the link's query and the transport/TLS fields it carries
public class ProfileParserBase {

    public final Map<String, String> parseQuery(URI uri) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), Utils.INSTANCE.urlDecode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                query.put(pair, "");
            }
        }
        return query;
    }

    public final void applyQueryParams(ProfileItem profile, Map<String, String> query, boolean allowInsecure) {
        String type = query.get("type");
        profile.setNetwork(type != null ? type : NetworkType.TCP.getType());
        profile.setHeaderType(query.get("headerType"));
        profile.setHost(query.get("host"));
        profile.setPath(query.get("path"));
        profile.setSeed(query.get("seed"));
        profile.setQuicSecurity(query.get("quicSecurity"));
        profile.setQuicKey(query.get("key"));
        profile.setMode(query.get("mode"));
        profile.setServiceName(query.get("serviceName"));
        profile.setAuthority(query.get("authority"));
        profile.setXhttpMode(query.get("mode"));
        profile.setXhttpExtra(query.get("extra"));
        profile.setSecurity(query.get("security"));
        String insecure = query.get("allowInsecure");
        profile.setInsecure(insecure == null ? allowInsecure : "1".equals(insecure) || "true".equals(insecure));
        profile.setSni(query.get("sni"));
        profile.setFingerPrint(query.get("fp"));
        profile.setAlpn(query.get("alpn"));
        profile.setPublicKey(query.get("pbk"));
        profile.setShortId(query.get("sid"));
        profile.setSpiderX(query.get("spx"));
        profile.setFlow(query.get("flow"));
    }
}
