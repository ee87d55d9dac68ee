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

    public final ProfileItem parse(String str) throws URISyntaxException {
        Intrinsics.checkNotNull(str, StringDecoder.decode("", ""));

        if (StringsKt.indexOf(str, '?', 0, false) > 0 && StringsKt.indexOf(str, '&', 0, false) > 0) {
            return parseUri(str);
        }

        boolean allowInsecure = ProfileStore.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem createProfileItem = ProfileItem.Companion.create(EConfigType.VMESS);
        String vmess = StringsKt.replace(str, EConfigType.VMESS.getProtocolScheme(), "", false);
        String decoded = Utils.INSTANCE.decode(vmess);
        if (TextUtils.isEmpty(decoded)) {
            return null;
        }

        ConfigSerializer configSerializer = ConfigSerializer.INSTANCE;
        VmessQRCode vmessQRCode = (VmessQRCode) configSerializer.fromJson(decoded, VmessQRCode.class);
        if (TextUtils.isEmpty(vmessQRCode.getAdd()) || TextUtils.isEmpty(vmessQRCode.getPort()) || TextUtils.isEmpty(vmessQRCode.getId()) || TextUtils.isEmpty(vmessQRCode.getNet())) {
            return null;
        }

        createProfileItem.setRemarks(vmessQRCode.getPs());
        createProfileItem.setServer(vmessQRCode.getAdd());
        createProfileItem.setServerPort(vmessQRCode.getPort());
        createProfileItem.setPassword(vmessQRCode.getId());
        String scy = vmessQRCode.getScy();
        createProfileItem.setMethod(TextUtils.isEmpty(scy) ? StringDecoder.decode("", "") : scy);
        String net = vmessQRCode.getNet();
        createProfileItem.setNetwork(net != null ? net : NetworkType.TCP.getType());
        createProfileItem.setHeaderType(vmessQRCode.getType());
        createProfileItem.setHost(vmessQRCode.getHost());
        createProfileItem.setPath(vmessQRCode.getPath());

        switch (NetworkType.Companion.fromString(createProfileItem.getNetwork())) {
            case KCP:
                createProfileItem.setSeed(vmessQRCode.getPath());
                break;
            case QUIC:
                createProfileItem.setQuicSecurity(vmessQRCode.getHost());
                createProfileItem.setQuicKey(vmessQRCode.getPath());
                break;
            case GRPC:
                createProfileItem.setMode(vmessQRCode.getType());
                createProfileItem.setServiceName(vmessQRCode.getPath());
                createProfileItem.setAuthority(vmessQRCode.getHost());
                break;
            default:
                break;
        }

        createProfileItem.setSecurity(vmessQRCode.getTls());
        createProfileItem.setInsecure(allowInsecure);
        createProfileItem.setSni(vmessQRCode.getSni());
        createProfileItem.setFingerPrint(vmessQRCode.getFp());
        createProfileItem.setAlpn(vmessQRCode.getAlpn());

        return createProfileItem;
    }

    public final ProfileItem parseUri(String str) throws URISyntaxException {
        Intrinsics.checkNotNull(str, StringDecoder.decode("", ""));
        boolean allowInsecure = ProfileStore.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem createProfileItem = ProfileItem.Companion.create(EConfigType.VMESS);
        Utils utils = Utils.INSTANCE;
        URI uri = new URI(utils.fixIllegalUrl(str));

        String rawQuery = uri.getRawQuery();
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }

        Map<String, String> parseQuery = parseQuery(uri);
        String rawFragment = uri.getRawFragment();
        if (rawFragment == null) {
            rawFragment = "";
        }
        createProfileItem.setRemarks(utils.urlDecode(rawFragment));
        createProfileItem.setServer(_ExtKt.getIdnHost(uri));
        createProfileItem.setServerPort(String.valueOf(uri.getPort()));
        createProfileItem.setPassword(uri.getUserInfo());
        createProfileItem.setMethod(StringDecoder.decode("", ""));

        applyQueryParams(createProfileItem, parseQuery, allowInsecure);
        return createProfileItem;
    }

    public final V2rayConfig.OutboundBean toOutbound(ProfileItem profileItem) {
        Intrinsics.checkNotNull(profileItem, StringDecoder.decode("", ""));
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion.create(EConfigType.VMESS);
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = outboundBean.getSettings();
            if (settings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnext = settings.getVnext();
                if (vnext != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean firstOrNull = CollectionsKt.firstOrNull(vnext);
                    if (firstOrNull != null) {
                        String server = profileItem.getServer();
                        if (server == null) {
                            server = "";
                        }
                        firstOrNull.setAddress(server);
                        String serverPort = profileItem.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        firstOrNull.setPort(Integer.parseInt(serverPort));
                        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean user = firstOrNull.getUsers().get(0);
                        String password = profileItem.getPassword();
                        user.setId(password != null ? password : "");
                        firstOrNull.getUsers().get(0).setSecurity(profileItem.getMethod());
                    }
                }
            }
        }

        V2rayConfig.OutboundBean.StreamSettingsBean transportStreamSettings;
        String populateTransportSettings = (outboundBean != null && (transportStreamSettings = outboundBean.getStreamSettings()) != null) ? transportStreamSettings.populateTransportSettings(profileItem.getNetwork() != null ? profileItem.getNetwork() : "", profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority()) : null;
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = outboundBean != null ? outboundBean.getStreamSettings() : null;
        if (streamSettings != null) {
            String security = profileItem.getSecurity();
            if (security == null) {
                security = "";
            }
            boolean areEqual = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
            String sni = profileItem.getSni();
            streamSettings.populateTlsSettings(security, areEqual, (sni == null || sni.length() == 0) ? populateTransportSettings : profileItem.getSni(), profileItem.getFingerPrint(), profileItem.getAlpn(), null, null, null);
        }
        return outboundBean;
    }
}
