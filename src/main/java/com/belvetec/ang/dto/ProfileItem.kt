/*
 * Holds every field that any profile type may use, in one mutable data class. Only configType is
 * required; the other fields default to null or empty. addedTime is stamped with the current time
 * when the object is made, and the port is kept as text.
 */
package com.belvetec.ang.dto

/** One stored server profile, as read from a share link or a config. */
data class ProfileItem(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var addedTime: Long = System.currentTimeMillis(),
    var remarks: String = "",
    var server: String? = null,
    var serverPort: String? = null,
    var password: String? = null,
    var method: String? = null,
    var flow: String? = null,
    var username: String? = null,
    var network: String? = null,
    var headerType: String? = null,
    var host: String? = null,
    var path: String? = null,
    var seed: String? = null,
    var quicSecurity: String? = null,
    var quicKey: String? = null,
    var mode: String? = null,
    var serviceName: String? = null,
    var authority: String? = null,
    var xhttpMode: String? = null,
    var xhttpExtra: String? = null,
    var security: String? = null,
    var sni: String? = null,
    var alpn: String? = null,
    var fingerPrint: String? = null,
    var insecure: Boolean? = null,
    var publicKey: String? = null,
    var shortId: String? = null,
    var spiderX: String? = null,
    var secretKey: String? = null,
    var localAddress: String? = null,
    var reserved: String? = null,
    var mtu: Int? = null,
    var obfsPassword: String? = null,
    var portHopping: String? = null,
    var pinSHA256: String? = null,
) {
    companion object {
        /**
         * Makes an empty profile of the given type, with empty subscription and remarks, the
         * current time as addedTime and every other field null.
         */
        fun create(configType: EConfigType): ProfileItem = ProfileItem(configType = configType)
    }
}
