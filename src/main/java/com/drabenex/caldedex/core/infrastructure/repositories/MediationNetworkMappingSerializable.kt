/*
 * Gson-mapped record pairing a mapping name with a string-to-string table of networks.
 */
package com.drabenex.caldedex.core.infrastructure.repositories

import com.google.gson.annotations.SerializedName as JsonField

class MediationNetworkMappingSerializable(
    @field:JsonField("name") val name: String,
    @field:JsonField("networks") val networks: Map<String, String>,
)
