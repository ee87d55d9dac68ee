/*
 * Models the parts of the core's JSON config that the app builds and reads: outbounds, each with
 * its settings and stream settings, and routing rules. OutboundBean.create gives a skeleton
 * outbound for a profile type, the two populate methods fill its stream settings, and the getters
 * read address, port and password from vnext or servers. getProxyOutbound matches a protocol
 * against EConfigType names ignoring case, leaving out CUSTOM, so "vmess" matches and "freedom"
 * does not.
 */
package com.belvetec.ang.dto

/** The core's JSON config: the parts that profiles read and build. */
data class V2rayConfig(
    var remarks: String? = null,
    var outbounds: ArrayList<OutboundBean> = ArrayList(),
    var routing: RoutingBean = RoutingBean(),
) {
    /** The first outbound that reaches a server (not direct/block/dns). */
    fun getProxyOutbound(): OutboundBean? =
        outbounds.firstOrNull { o -> EConfigType.entries.any { it != EConfigType.CUSTOM && it.name.equals(o.protocol, true) } }

    data class OutboundBean(
        var tag: String = "proxy",
        var protocol: String,
        var settings: OutSettingsBean? = null,
        var streamSettings: StreamSettingsBean? = null,
    ) {
        companion object {
            /**
             * VMESS and VLESS get one vnext entry with one empty user; SHADOWSOCKS, SOCKS, HTTP,
             * TROJAN and HYSTERIA2 get one servers entry; any other type gives null. The protocol
             * is the lowercased enum name, such as "hysteria2".
             */
            fun create(configType: EConfigType): OutboundBean? = when (configType) {
                EConfigType.VMESS, EConfigType.VLESS -> OutboundBean(
                    protocol = configType.name.lowercase(),
                    settings = OutSettingsBean(vnext = listOf(OutSettingsBean.VnextBean(users = listOf(OutSettingsBean.VnextBean.UsersBean())))),
                    streamSettings = StreamSettingsBean(),
                )
                EConfigType.SHADOWSOCKS, EConfigType.SOCKS, EConfigType.HTTP, EConfigType.TROJAN, EConfigType.HYSTERIA2 -> OutboundBean(
                    protocol = configType.name.lowercase(),
                    settings = OutSettingsBean(servers = listOf(OutSettingsBean.ServersBean())),
                    streamSettings = StreamSettingsBean(),
                )
                else -> null
            }
        }

        /**
         * vnext is tried first; the servers list answers only when vnext is null or empty, and the
         * result is null when neither has an entry.
         */
        fun getServerAddress(): String? =
            settings?.vnext?.firstOrNull()?.address ?: settings?.servers?.firstOrNull()?.address

        fun getServerPort(): Int? =
            settings?.vnext?.firstOrNull()?.port ?: settings?.servers?.firstOrNull()?.port

        /**
         * For vnext outbounds the password is the first user's id.
         */
        fun getPassword(): String? =
            settings?.vnext?.firstOrNull()?.users?.firstOrNull()?.id ?: settings?.servers?.firstOrNull()?.password

        data class OutSettingsBean(
            var vnext: List<VnextBean>? = null,
            var servers: List<ServersBean>? = null,
        ) {
            /**
             * Port 443 and level 8 are the defaults that a skeleton from create carries until they
             * are filled.
             */
            data class VnextBean(
                var address: String = "",
                var port: Int = 443,
                var users: List<UsersBean>,
            ) {
                data class UsersBean(
                    var id: String = "",
                    var alterId: Int? = null,
                    var security: String? = null,
                    var level: Int = 8,
                    var encryption: String? = null,
                    var flow: String? = null,
                )
            }

            data class ServersBean(
                var address: String = "",
                var method: String? = null,
                var password: String? = null,
                var port: Int = 443,
                var level: Int = 8,
                var flow: String? = null,
                var users: List<SocksUsersBean>? = null,
            ) {
                data class SocksUsersBean @JvmOverloads constructor(
                    var user: String = "",
                    var pass: String = "",
                    var level: Int = 8,
                )
            }
        }

        data class StreamSettingsBean(
            var network: String = "tcp",
            var security: String = "",
            var tcpSettings: TcpSettingsBean? = null,
            var kcpSettings: KcpSettingsBean? = null,
            var wsSettings: WsSettingsBean? = null,
            var httpupgradeSettings: HttpupgradeSettingsBean? = null,
            var xhttpSettings: XhttpSettingsBean? = null,
            var httpSettings: HttpSettingsBean? = null,
            var quicSettings: QuicSettingBean? = null,
            var grpcSettings: GrpcSettingsBean? = null,
            var tlsSettings: TlsSettingsBean? = null,
            var realitySettings: TlsSettingsBean? = null,
        ) {
            data class HeaderBean(var type: String = "none", var host: List<String>? = null, var path: List<String>? = null)
            data class TcpSettingsBean(var header: HeaderBean = HeaderBean())
            data class KcpSettingsBean(var header: HeaderBean = HeaderBean(), var seed: String? = null)
            data class WsSettingsBean(var path: String? = null, var host: String? = null)
            data class HttpupgradeSettingsBean(var path: String? = null, var host: String? = null)
            data class XhttpSettingsBean(var path: String? = null, var host: String? = null, var mode: String? = null, var extra: Any? = null)
            data class HttpSettingsBean(var host: List<String> = ArrayList(), var path: String? = null)
            data class QuicSettingBean(var security: String = "none", var key: String = "", var header: HeaderBean = HeaderBean())
            data class GrpcSettingsBean(var serviceName: String = "", var authority: String? = null, var multiMode: Boolean? = null)
            /**
             * One class serves both TLS and REALITY; populateTlsSettings decides which field holds
             * it.
             */
            data class TlsSettingsBean(
                var allowInsecure: Boolean = false,
                var serverName: String? = null,
                var alpn: List<String>? = null,
                var fingerprint: String? = null,
                var publicKey: String? = null,
                var shortId: String? = null,
                var spiderX: String? = null,
            )

            /** Fills the transport part; returns the host name to use as SNI when the profile has none. */
            fun populateTransportSettings(
                transport: String, headerType: String?, host: String?, path: String?, seed: String?,
                quicSecurity: String?, key: String?, mode: String?, serviceName: String?, authority: String?,
            ): String? {
                // sni starts as null, so KCP, QUIC and TCP without an HTTP header all return null.
                var sni: String? = null
                // An empty transport becomes "tcp" before the lookup.
                network = if (transport.isEmpty()) NetworkType.TCP.type else transport
                when (NetworkType.fromString(network)) {
                    NetworkType.TCP -> {
                        val header = HeaderBean(type = headerType ?: "none")
                        // Only an HTTP header carries hosts and paths. Comma lists are trimmed and
                        // empty items dropped, so "a, b," gives [a, b], and the first host becomes
                        // the SNI.
                        if (headerType == "http") {
                            header.host = host?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
                            header.path = path?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
                            sni = header.host?.firstOrNull()
                        }
                        tcpSettings = TcpSettingsBean(header)
                    }
                    NetworkType.KCP -> kcpSettings = KcpSettingsBean(HeaderBean(type = headerType ?: "none"), seed?.ifEmpty { null })
                    // WS, HTTP upgrade and XHTTP default the path to "/" and use the host as the
                    // SNI.
                    NetworkType.WS -> { wsSettings = WsSettingsBean(path ?: "/", host); sni = host }
                    NetworkType.HTTP_UPGRADE -> { httpupgradeSettings = HttpupgradeSettingsBean(path ?: "/", host); sni = host }
                    NetworkType.XHTTP -> { xhttpSettings = XhttpSettingsBean(path ?: "/", host, mode); sni = host }
                    NetworkType.HTTP, NetworkType.H2 -> {
                        // Both "http" and "h2" are written out as "h2"; with no host the list is
                        // empty and the SNI is null.
                        network = NetworkType.H2.type
                        val hosts = host?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
                        httpSettings = HttpSettingsBean(hosts, path ?: "/")
                        sni = hosts.firstOrNull()
                    }
                    NetworkType.QUIC -> quicSettings = QuicSettingBean(quicSecurity ?: "none", key ?: "", HeaderBean(type = headerType ?: "none"))
                    NetworkType.GRPC -> {
                        // multiMode is true only for mode "multi", and a null or any other mode
                        // gives false; an empty authority is stored as null but is still returned
                        // as the SNI.
                        grpcSettings = GrpcSettingsBean(serviceName ?: "", authority?.ifEmpty { null }, mode == "multi")
                        sni = authority
                    }
                }
                return sni
            }

            /** Fills TLS or REALITY; security "" or "none" leaves the stream in the clear. */
            fun populateTlsSettings(
                streamSecurity: String, allowInsecure: Boolean, sni: String?, fingerprint: String?,
                alpns: String?, publicKey: String?, shortId: String?, spiderX: String?,
            ) {
                // Returning early leaves tlsSettings and realitySettings as they were, so values
                // from an earlier call are not cleared.
                security = if (streamSecurity == "none") "" else streamSecurity
                if (security.isEmpty()) return
                // "h2, http/1.1" gives [h2, http/1.1], and a list with nothing but commas or
                // blanks gives null; empty strings in the other fields also become null.
                val tls = TlsSettingsBean(
                    allowInsecure = allowInsecure,
                    serverName = sni?.ifEmpty { null },
                    alpn = alpns?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.ifEmpty { null },
                    fingerprint = fingerprint?.ifEmpty { null },
                    publicKey = publicKey?.ifEmpty { null },
                    shortId = shortId?.ifEmpty { null },
                    spiderX = spiderX?.ifEmpty { null },
                )
                // "reality" fills realitySettings; any other value, such as "tls", fills
                // tlsSettings with the same fields.
                if (security == "reality") realitySettings = tls else tlsSettings = tls
            }
        }
    }

    /**
     * A new config routes with domain strategy "AsIs" and no rules, and each rule has type "field"
     * by default.
     */
    data class RoutingBean(
        var domainStrategy: String = "AsIs",
        var rules: ArrayList<RulesBean> = ArrayList(),
    ) {
        data class RulesBean(
            var type: String = "field",
            var ip: ArrayList<String>? = null,
            var domain: ArrayList<String>? = null,
            var outboundTag: String = "",
            var port: String? = null,
            var protocol: ArrayList<String>? = null,
        )
    }
}
