package com.belvetec.ang.dto

/** The kinds of profile, each with the scheme of its share link. */
enum class EConfigType(val value: Int, val protocolScheme: String) {
    VMESS(1, "vmess://"),
    CUSTOM(2, ""),
    SHADOWSOCKS(3, "ss://"),
    SOCKS(4, "socks://"),
    VLESS(5, "vless://"),
    TROJAN(6, "trojan://"),
    WIREGUARD(7, "wireguard://"),
    HYSTERIA(8, "hysteria://"),
    HYSTERIA2(9, "hysteria2://"),
    HTTP(10, "http://");
}
