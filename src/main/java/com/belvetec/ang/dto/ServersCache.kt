package com.belvetec.ang.dto

/** A profile of the server list with its guid. */
data class ServersCache(val guid: String, val profile: ProfileItem)
