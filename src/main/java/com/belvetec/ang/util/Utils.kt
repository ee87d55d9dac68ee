package com.belvetec.ang.util

import android.util.Base64
import java.net.URLDecoder

/** Text helpers of the link parsers. */
object Utils {
    /** Base64 (standard or URL-safe, padding optional) to text; "" when it is not base64. */
    fun decode(text: String?): String {
        val t = text?.trim()?.trimEnd('=') ?: return ""
        for (flags in intArrayOf(Base64.NO_WRAP, Base64.NO_WRAP or Base64.URL_SAFE)) {
            try {
                return String(Base64.decode(t, flags), Charsets.UTF_8)
            } catch (_: Exception) {
            }
        }
        return ""
    }

    /** Escapes the characters java.net.URI rejects in a share link. */
    fun fixIllegalUrl(str: String): String = str.replace(" ", "%20").replace("|", "%7C")

    fun urlDecode(url: String): String = try {
        URLDecoder.decode(url, Charsets.UTF_8.name())
    } catch (_: Exception) {
        url
    }

    fun parseInt(str: String?, default: Int): Int = str?.trim()?.toIntOrNull() ?: default
}
