/*
 * Builds an HTTP outbound from a profile item. It asks the companion factory for a template
 * outbound of type HTTP, then writes into that template's first server entry. The server gets the
 * profile's address and port, and gets a single user, when the profile has a username. The
 * template object itself is returned, so a missing template, missing settings, or an empty server
 * list leave it unchanged or null. INSTANCE lets callers share one stateless converter.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import java.util.List;

public final class HttpProfileConverter extends ProfileParserBase {
    public static final HttpProfileConverter INSTANCE = new HttpProfileConverter();

    public final V2rayConfig.OutboundBean toOutboundBean(ProfileItem profileItem) {
        V2rayConfig.OutboundBean outboundBean = V2rayConfig.OutboundBean.Companion
                .create(EConfigType.HTTP);

        // Each level is checked for null before it is used, so the method never fails on a sparse
        // template; it just returns what it got.
        if (outboundBean != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings;
            if ((settings = outboundBean.getSettings()) != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers;
                V2rayConfig.OutboundBean.OutSettingsBean.ServersBean server;
                if ((servers = settings.getServers()) != null && (server =
                        CollectionsKt.firstOrNull(servers)) != null) {
                    {
                        String address = profileItem.getServer();
                        server.setAddress(address == null ? "" : address);
                        String serverPort = profileItem.getServerPort();
                        // A null port becomes the empty string, and Integer.parseInt throws
                        // NumberFormatException on that or on any non-numeric port, so the call
                        // fails instead of returning.
                        server.setPort(Integer.parseInt(serverPort == null ? "" : serverPort));
                    }

                    String username = profileItem.getUsername();
                    // Without a username no users list is set, so the server keeps whatever users
                    // the template had; a null password is stored as an empty string.
                    if (username != null && username.length() > 0) {
                        V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean user = new V2rayConfig.OutboundBean
                                .OutSettingsBean.ServersBean.SocksUsersBean();
                        user.setUser(username);
                        String password = profileItem.getPassword();
                        user.setPass(password == null ? "" : password);
                        server.setUsers(CollectionsKt.listOf(user));
                    }
                }
            }
        }

        return outboundBean;
    }
}
