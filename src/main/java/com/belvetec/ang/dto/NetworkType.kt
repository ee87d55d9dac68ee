package com.belvetec.ang.dto

/** Transport of a profile, by its name in links and in the core's config. */
enum class NetworkType(val type: String) {
    TCP("tcp"),
    KCP("kcp"),
    WS("ws"),
    HTTP_UPGRADE("httpupgrade"),
    XHTTP("xhttp"),
    HTTP("http"),
    H2("h2"),
    QUIC("quic"),
    GRPC("grpc");

    companion object {
        fun fromString(type: String?): NetworkType = entries.find { it.type == type } ?: TCP
    }
}
