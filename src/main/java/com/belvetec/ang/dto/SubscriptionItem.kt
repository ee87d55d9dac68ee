package com.belvetec.ang.dto

/** A subscription: where its links come from and which remarks to keep. */
data class SubscriptionItem(
    var remarks: String = "",
    var url: String = "",
    var enabled: Boolean = true,
    var addedTime: Long = System.currentTimeMillis(),
    var filter: String? = null,
)
