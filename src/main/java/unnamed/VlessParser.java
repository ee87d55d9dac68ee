/*
 * Turns VLESS share links into ProfileItem objects, and ProfileItem objects into V2Ray outbound
 * beans. parse reads the link as a URI: the fragment becomes the remarks, and host, port and user
 * info become server, port and id. The query string fills the remaining fields through
 * applyQueryParams, together with a stored allow-insecure setting. toOutbound creates a VLESS
 * outbound template, copies address, port and user fields into its first vnext entry, then fills
 * transport, xhttp and TLS settings from the same profile.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

public final class VlessParser extends ProfileParserBase {
    public static final VlessParser INSTANCE = new VlessParser();

    public final ProfileItem parse(String link) throws URISyntaxException {
        Intrinsics.checkNotNull(link, StringDecoder.decode("", ""));
        // Read from the stored settings on every call and handed to applyQueryParams; it is false
        // when the key is absent.
        boolean allowInsecure = ProfileStore.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.VLESS);
        Utils utils = Utils.INSTANCE;
        // The link passes through Utils.fixIllegalUrl first; the URI constructor throws
        // URISyntaxException if the result is still malformed.
        URI uri = new URI(utils.fixIllegalUrl(link));
        String rawQuery = uri.getRawQuery();
        // A link without a query string yields null rather than a partial profile, because
        // applyQueryParams takes the remaining fields from the query.
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }
        Map<String, String> query = parseQuery(uri);
        String rawFragment = uri.getRawFragment();
        if (rawFragment == null) {
            rawFragment = "";
        }
        profile.setRemarks(utils.urlDecode(rawFragment));
        profile.setServer(_ExtKt.getIdnHost(uri));
        // getPort returns -1 when the link has no port, so serverPort becomes the text "-1".
        profile.setServerPort(String.valueOf(uri.getPort()));
        profile.setPassword(uri.getUserInfo());
        String method = query.get(StringDecoder.decode("", ""));
        // A missing method parameter falls back to a fixed default from StringDecoder.
        if (method == null) {
            method = StringDecoder.decode("", "");
        }
        profile.setMethod(method);
        applyQueryParams(profile, query, allowInsecure);
        return profile;
    }

    public final V2rayConfig.OutboundBean toOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNull(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.VLESS);
        // Each null check skips a step rather than failing, so a template without settings or
        // vnext is still returned with its stream settings filled.
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = outboundBean.getSettings();
            if (settings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnext = settings.getVnext();
                if (vnext != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean firstVnext = CollectionsKt.firstOrNull(vnext);
                    if (firstVnext != null) {
                        String server = profileItem.getServer();
                        if (server == null) {
                            server = "";
                        }
                        firstVnext.setAddress(server);
                        String serverPort = profileItem.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        // The port text must be a decimal integer; a null port is first turned
                        // into "", and parseInt then throws NumberFormatException.
                        firstVnext.setPort(Integer.parseInt(serverPort));
                        // Only the first user of the first vnext entry is filled, and a null
                        // password is stored as an empty id.
                        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean user = firstVnext.getUsers().get(0);
                        String password = profileItem.getPassword();
                        user.setId(password != null ? password : "");
                        user.setEncryption(profileItem.getMethod());
                        user.setFlow(profileItem.getFlow());
                    }
                }
            }
        }
        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttpSettingsBean = null;
        V2rayConfig.OutboundBean.StreamSettingsBean transportStreamSettings;
        // populateTransportSettings applies the network type and its fields; its return value is
        // kept as the fallback SNI for the TLS step below.
        String transportSni = (outboundBean != null && (transportStreamSettings = outboundBean.getStreamSettings()) != null) ? transportStreamSettings.populateTransportSettings(profileItem.getNetwork() != null ? profileItem.getNetwork() : "", profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority()) : null;
        V2rayConfig.OutboundBean.StreamSettingsBean modeStreamSettings;
        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttpSettings = (outboundBean == null || (modeStreamSettings = outboundBean.getStreamSettings()) == null) ? null : modeStreamSettings.getXhttpSettings();
        if (xhttpSettings != null) {
            xhttpSettings.setMode(profileItem.getXhttpMode());
        }
        V2rayConfig.OutboundBean.StreamSettingsBean extraStreamSettings;
        if (outboundBean != null && (extraStreamSettings = outboundBean.getStreamSettings()) != null) {
            xhttpSettingsBean = extraStreamSettings.getXhttpSettings();
        }
        if (xhttpSettingsBean != null) {
            // The xhttp extra text is parsed as JSON into a generic object before it is attached.
            xhttpSettingsBean.setExtra(ConfigSerializer.INSTANCE.fromJson(profileItem.getXhttpExtra(), Object.class));
        }
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = outboundBean != null ? outboundBean.getStreamSettings() : null;
        if (streamSettings != null) {
            String security = profileItem.getSecurity();
            if (security == null) {
                security = "";
            }
            boolean insecure = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
            String sni = profileItem.getSni();
            // An empty or null profile SNI falls back to transportSni. VLESS also passes
            // publicKey, shortId and spiderX, which the VMess builder leaves null.
            streamSettings.populateTlsSettings(security, insecure, (sni == null || sni.length() == 0) ? transportSni : profileItem.getSni(), profileItem.getFingerPrint(), profileItem.getAlpn(), profileItem.getPublicKey(), profileItem.getShortId(), profileItem.getSpiderX());
        }
        return outboundBean;
    }
}
