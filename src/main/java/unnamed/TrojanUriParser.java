/*
 * Converts between a Trojan share URI, the app's profile object and an outbound config.
 * parseTrojanUri reads host, port, password and remarks from the URI. With a query, it hands the
 * transport fields to applyQueryParams and takes security from the query; without one, it sets TCP
 * and a fixed default security. buildOutbound copies a profile into the first server of a new
 * Trojan outbound, fills the transport settings, then fills the TLS settings, falling back to the
 * SNI returned by the transport step.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public final class TrojanUriParser extends ProfileParserBase {
    public static final TrojanUriParser instance = new TrojanUriParser();

    public final ProfileItem parseTrojanUri(String serverLine) throws URISyntaxException {
        Intrinsics.checkNotNullParameter(serverLine, StringDecoder.decode("", ""));
        // The allow-insecure setting is read from ProfileStore settings, defaults to false, and is
        // passed on in both the query and no-query paths.
        boolean allowInsecure = ProfileStore.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        var profile = ProfileItem.Companion.create(EConfigType.TROJAN);
        String cleanServerLine = Utils.INSTANCE.fixIllegalUrl(serverLine);
        // The URI is parsed from the fixed-up string; a URISyntaxException still propagates to the
        // caller.
        URI uri = new URI(cleanServerLine);
        // The raw fragment keeps percent escapes, so urlDecode turns "My%20Server" into "My
        // Server" for the remarks.
        String fragment = uri.getRawFragment();
        if (fragment == null) {
            fragment = "";
        }
        profile.setRemarks(Utils.INSTANCE.urlDecode(fragment));
        profile.setServer(_ExtKt.getIdnHost(uri));
        // getPort returns -1 when the URI has no port, so such a URI stores the string "-1".
        profile.setServerPort(String.valueOf(uri.getPort()));
        // getUserInfo decodes percent escapes and returns null when there is no user info, which
        // gives a null password.
        profile.setPassword(uri.getUserInfo());
        CharSequence rawQuery = uri.getRawQuery();
        // With no query, a plain TCP profile is returned early and applyQueryParams is skipped.
        if (rawQuery == null || rawQuery.length() == 0) {
            profile.setNetwork(NetworkType.TCP.getType());
            profile.setSecurity(StringDecoder.decode("", ""));
            profile.setInsecure(allowInsecure);
            return profile;
        }
        Map<String, String> query = parseQuery(uri);
        applyQueryParams(profile, query, allowInsecure);
        String security = query.get(StringDecoder.decode("", ""));
        // The security query parameter wins when present; otherwise a default is used.
        profile.setSecurity(security == null ? StringDecoder.decode("", "") : security);
        return profile;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNullParameter(profileItem, StringDecoder.decode("", ""));
        var outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.TROJAN);
        if (outboundBean != null) {
            var outSettings = outboundBean.getSettings();
            if (outSettings != null) {
                var servers = outSettings.getServers();
                if (servers != null) {
                    var firstServer = CollectionsKt.firstOrNull(servers);
                    if (firstServer != null) {
                        String address = profileItem.getServer();
                        if (address == null) address = "";
                        firstServer.setAddress(address);
                        String portStr = profileItem.getServerPort();
                        if (portStr == null) portStr = "";
                        // parseInt throws NumberFormatException for a missing or non-numeric port;
                        // for example, a null port becomes "" and fails here.
                        firstServer.setPort(Integer.parseInt(portStr));
                        firstServer.setPassword(profileItem.getPassword());
                        firstServer.setFlow(profileItem.getFlow());
                    }
                }
            }
        }
        String transportSni = null;
        if (outboundBean != null) {
            var streamSettings = outboundBean.getStreamSettings();
            if (streamSettings != null) {
                String network = profileItem.getNetwork();
                if (network == null) network = "";
                // The returned value is kept as the fallback SNI; it stays null when there is no
                // outbound or no stream settings.
                transportSni = streamSettings.populateTransportSettings(
                        network,
                        profileItem.getHeaderType(),
                        profileItem.getHost(),
                        profileItem.getPath(),
                        profileItem.getSeed(),
                        profileItem.getQuicSecurity(),
                        profileItem.getQuicKey(),
                        profileItem.getMode(),
                        profileItem.getServiceName(),
                        profileItem.getAuthority()
                );
            }
        }
        if (outboundBean != null) {
            var streamSettings = outboundBean.getStreamSettings();
            if (streamSettings != null) {
                String sec = profileItem.getSecurity();
                if (sec == null) sec = "";
                // Only Boolean.TRUE counts as insecure; a null value is treated as false.
                var insecure = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
                String sni = profileItem.getSni();
                // A null or empty profile SNI is replaced by the transport's value, which may
                // itself be null.
                if (sni == null || sni.length() == 0) {
                    sni = transportSni;
                }
                streamSettings.populateTlsSettings(
                        sec,
                        insecure,
                        sni,
                        profileItem.getFingerPrint(),
                        profileItem.getAlpn(),
                        profileItem.getPublicKey(),
                        profileItem.getShortId(),
                        profileItem.getSpiderX()
                );
            }
        }
        // The result is null when OutboundBean.Companion.create returns null for the Trojan type.
        return outboundBean;
    }
}
