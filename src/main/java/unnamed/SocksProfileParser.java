package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;

// socks://base64(user:pass)@host:port#remarks
public final class SocksProfileParser extends ProfileParserBase {
    public static final SocksProfileParser INSTANCE = new SocksProfileParser();

    public final ProfileItem parseSocksUri(String str) throws Exception {
        URI uri = new URI(Utils.INSTANCE.fixIllegalUrl(str));
        if (uri.getPort() <= 0) {
            return null;
        }
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.SOCKS);
        String fragment = uri.getFragment();
        profile.setRemarks(fragment == null ? "" : fragment);
        profile.setServer(_ExtKt.getIdnHost(uri));
        profile.setServerPort(String.valueOf(uri.getPort()));
        String user = uri.getUserInfo();
        if (user != null && !user.isEmpty()) {
            if (!user.contains(":")) {
                user = Utils.INSTANCE.decode(user);
            }
            int colon = user.indexOf(':');
            profile.setUsername(colon >= 0 ? user.substring(0, colon) : user);
            profile.setPassword(colon >= 0 ? user.substring(colon + 1) : "");
        }
        return profile;
    }
}
