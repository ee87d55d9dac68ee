package com.belvetec.ang.dto

/** Client config of the hysteria2 core. */
data class Hysteria2Bean(
    val server: String?,
    val auth: String?,
    val lazy: Boolean? = true,
    val obfs: ObfsBean? = null,
    val socks5: Socks5Bean? = null,
    val tls: TlsBean? = null,
) {
    data class ObfsBean(val type: String?, val salamander: SalamanderBean?) {
        data class SalamanderBean(val password: String?)
    }

    data class Socks5Bean(val listen: String?)

    data class TlsBean(val sni: String?, val insecure: Boolean?, val pinSHA256: String?)
}
