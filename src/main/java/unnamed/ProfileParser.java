/*
 * Builds a CUSTOM ProfileItem from a raw JSON V2Ray config by reading its remarks and the server
 * address, port and password of its proxy outbound. When there is no proxy outbound, all three
 * connection fields are left null.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

public final class ProfileParser extends ProfileParserBase {
    public static final ProfileParser INSTANCE = new ProfileParser();

    public final ProfileItem parseProfile(String raw) {
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.CUSTOM);
        V2rayConfig v2rayConfig = (V2rayConfig) ConfigSerializer.INSTANCE.fromJson(raw, V2rayConfig.class);
        V2rayConfig.OutboundBean outbound = v2rayConfig.getProxyOutbound();

        String remarks = v2rayConfig.getRemarks();
        // Missing remarks become the current epoch milliseconds as text, so each unnamed profile
        // still gets a label.
        profile.setRemarks(remarks == null ? String.valueOf(System.currentTimeMillis()) : remarks);
        profile.setServer(outbound != null ? outbound.getServerAddress() : null);
        Integer port = outbound != null ? outbound.getServerPort() : null;
        // The config's Integer port is stored as text, and a missing port stays null.
        profile.setServerPort(port != null ? String.valueOf(port) : null);
        profile.setPassword(outbound != null ? outbound.getPassword() : null);
        return profile;
    }
}
