/*
 * Turns VMess share links into ProfileItem objects, and ProfileItem objects back into V2Ray
 * outbound beans. parse accepts two link forms. A link with both '?' and '&' after its first
 * character goes to parseUri, which reads the URI parts and query string. Any other link has its
 * scheme removed, is decoded by Utils.decode and is read as a JSON VmessQRCode whose fields are
 * copied one by one. toOutbound fills the first vnext entry and its user, then the transport and
 * TLS settings, from the profile.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.text.TextUtils;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.dto.VmessQRCode;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

public final class VmessParser extends ProfileParserBase {
    public static final VmessParser INSTANCE = new VmessParser();

    public final ProfileItem parse(String link) throws URISyntaxException {
        Intrinsics.checkNotNull(link, StringDecoder.decode("", ""));

        if (StringsKt.indexOf(link, '?', 0, false) > 0 && StringsKt.indexOf(link, '&', 0, false) > 0) {
            return parseUri(link);
        }

        boolean allowInsecure = ProfileStore.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.VMESS);
        // Every occurrence of the scheme text is removed, case-sensitively, leaving only the
        // encoded body.
        String vmess = StringsKt.replace(link, EConfigType.VMESS.getProtocolScheme(), "", false);
        String decoded = Utils.INSTANCE.decode(vmess);
        // An empty decode result ends parsing with null before JSON parsing is tried.
        if (TextUtils.isEmpty(decoded)) {
            return null;
        }

        VmessQRCode vmessQRCode = (VmessQRCode) ConfigSerializer.INSTANCE.fromJson(decoded, VmessQRCode.class);
        // Address, port, id and network are all required; if any of them is empty, the link is
        // rejected with null.
        if (TextUtils.isEmpty(vmessQRCode.getAdd()) || TextUtils.isEmpty(vmessQRCode.getPort()) || TextUtils.isEmpty(vmessQRCode.getId()) || TextUtils.isEmpty(vmessQRCode.getNet())) {
            return null;
        }

        profile.setRemarks(vmessQRCode.getPs());
        profile.setServer(vmessQRCode.getAdd());
        profile.setServerPort(vmessQRCode.getPort());
        profile.setPassword(vmessQRCode.getId());
        String scy = vmessQRCode.getScy();
        // An empty or null scy falls back to a fixed default method from StringDecoder.
        profile.setMethod(TextUtils.isEmpty(scy) ? StringDecoder.decode("", "") : scy);
        String net = vmessQRCode.getNet();
        profile.setNetwork(net != null ? net : NetworkType.TCP.getType());
        profile.setHeaderType(vmessQRCode.getType());
        profile.setHost(vmessQRCode.getHost());
        profile.setPath(vmessQRCode.getPath());

        // The same JSON fields are reused per network. For KCP the path becomes the seed. For QUIC
        // the host and path become security and key. For gRPC the type, path and host become mode,
        // service name and authority. Other networks keep only the plain host and path set above.
        switch (NetworkType.Companion.fromString(profile.getNetwork())) {
            case KCP:
                profile.setSeed(vmessQRCode.getPath());
                break;
            case QUIC:
                profile.setQuicSecurity(vmessQRCode.getHost());
                profile.setQuicKey(vmessQRCode.getPath());
                break;
            case GRPC:
                profile.setMode(vmessQRCode.getType());
                profile.setServiceName(vmessQRCode.getPath());
                profile.setAuthority(vmessQRCode.getHost());
                break;
            default:
                break;
        }

        profile.setSecurity(vmessQRCode.getTls());
        // The JSON form carries no insecure flag here, so the stored setting is applied directly.
        profile.setInsecure(allowInsecure);
        profile.setSni(vmessQRCode.getSni());
        profile.setFingerPrint(vmessQRCode.getFp());
        profile.setAlpn(vmessQRCode.getAlpn());

        return profile;
    }

    public final ProfileItem parseUri(String link) throws URISyntaxException {
        Intrinsics.checkNotNull(link, StringDecoder.decode("", ""));
        boolean allowInsecure = ProfileStore.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.VMESS);
        Utils utils = Utils.INSTANCE;
        URI uri = new URI(utils.fixIllegalUrl(link));

        String rawQuery = uri.getRawQuery();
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
        // getPort gives -1 when the link has no port, which is stored as the text "-1".
        profile.setServerPort(String.valueOf(uri.getPort()));
        profile.setPassword(uri.getUserInfo());
        // No method is read from the query here; a fixed default from StringDecoder is always
        // stored, unlike the VLESS parser, which reads it from the query.
        profile.setMethod(StringDecoder.decode("", ""));

        applyQueryParams(profile, query, allowInsecure);
        return profile;
    }

    public final V2rayConfig.OutboundBean toOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNull(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.VMESS);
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
                        // parseInt needs a decimal port; a null port becomes "" and throws
                        // NumberFormatException.
                        firstVnext.setPort(Integer.parseInt(serverPort));
                        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean user = firstVnext.getUsers().get(0);
                        String password = profileItem.getPassword();
                        user.setId(password != null ? password : "");
                        // VMess stores the method in the user's security field, where the VLESS
                        // builder sets encryption and flow.
                        user.setSecurity(profileItem.getMethod());
                    }
                }
            }
        }

        V2rayConfig.OutboundBean.StreamSettingsBean transportStreamSettings;
        // The returned value is kept as the fallback SNI for the TLS settings below.
        String transportSni = (outboundBean != null && (transportStreamSettings = outboundBean.getStreamSettings()) != null) ? transportStreamSettings.populateTransportSettings(profileItem.getNetwork() != null ? profileItem.getNetwork() : "", profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority()) : null;
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = outboundBean != null ? outboundBean.getStreamSettings() : null;
        if (streamSettings != null) {
            String security = profileItem.getSecurity();
            if (security == null) {
                security = "";
            }
            boolean insecure = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
            String sni = profileItem.getSni();
            // The last three TLS arguments are passed as null; an empty or null profile SNI falls
            // back to transportSni.
            streamSettings.populateTlsSettings(security, insecure, (sni == null || sni.length() == 0) ? transportSni : profileItem.getSni(), profileItem.getFingerPrint(), profileItem.getAlpn(), null, null, null);
        }
        return outboundBean;
    }
}
