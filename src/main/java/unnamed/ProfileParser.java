package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

public final class ProfileParser extends ProfileParserBase {
    public static final ProfileParser INSTANCE = new ProfileParser();

    public final ProfileItem parseProfile(String raw) {
        ProfileItem config = ProfileItem.Companion.create(EConfigType.CUSTOM);
        V2rayConfig v2rayConfig = (V2rayConfig) ConfigSerializer.INSTANCE.fromJson(raw, V2rayConfig.class);
        V2rayConfig.OutboundBean outbound = v2rayConfig.getProxyOutbound();

        String remarks = v2rayConfig.getRemarks();
        config.setRemarks(remarks == null ? String.valueOf(System.currentTimeMillis()) : remarks);
        config.setServer(outbound != null ? outbound.getServerAddress() : null);
        Integer port = outbound != null ? outbound.getServerPort() : null;
        config.setServerPort(port != null ? String.valueOf(port) : null);
        config.setPassword(outbound != null ? outbound.getPassword() : null);
        return config;
    }
}
