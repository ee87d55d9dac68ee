package com.belvetec.ang.extension

import java.net.IDN
import java.net.URI

/** Host of a link in Unicode (punycode decoded), without IPv6 brackets. */
val URI.idnHost: String
    get() = host?.let { IDN.toUnicode(it, IDN.ALLOW_UNASSIGNED) }?.removeSurrounding("[", "]") ?: ""
