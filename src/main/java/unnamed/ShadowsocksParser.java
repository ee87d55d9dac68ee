package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;

// ss://base64(method:password)@host:port#remarks (SIP002) and ss://base64(method:password@host:port)#remarks
public final class ShadowsocksParser extends ProfileParserBase {
    public static final ShadowsocksParser instance = new ShadowsocksParser();

    public final ProfileItem parse(String str) throws Exception {
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.SHADOWSOCKS);
        String body = str.substring(EConfigType.SHADOWSOCKS.getProtocolScheme().length());
        int hash = body.indexOf('#');
        String remarks = hash >= 0 ? Utils.INSTANCE.urlDecode(body.substring(hash + 1)) : "";
        body = hash >= 0 ? body.substring(0, hash) : body;
        if (!body.contains("@")) {
            body = Utils.INSTANCE.decode(body);
        }
        URI uri = new URI("ss://" + body.substring(0, body.lastIndexOf('@')).replace("@", "%40") + body.substring(body.lastIndexOf('@')));
        String user = uri.getUserInfo();
        if (user != null && !user.contains(":")) {
            user = Utils.INSTANCE.decode(user);
        }
        if (user == null || !user.contains(":") || uri.getPort() <= 0) {
            return null;
        }
        profile.setRemarks(remarks);
        profile.setServer(_ExtKt.getIdnHost(uri));
        profile.setServerPort(String.valueOf(uri.getPort()));
        profile.setMethod(user.substring(0, user.indexOf(':')));
        profile.setPassword(user.substring(user.indexOf(':') + 1));
        return profile;
    }
}
