package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.infrastructure.repositories.MediationNetworkMappingSerializable
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a map of mediation network mappings keyed by name.
 */
internal class MediationNetworkMappingType : TypeToken<Map<String, MediationNetworkMappingSerializable?>?>()
