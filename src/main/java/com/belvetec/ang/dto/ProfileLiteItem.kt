package com.belvetec.ang.dto

/**
 * Data class representing a server configuration profile
 */
data class ProfileLiteItem ( val configType: EConfigType,
                             var subscriptionId: String = "",
                             var remarks: String = "",
                             var server: String?,
                             var serverPort: Int?,)
