package com.weldedor.android.caldedex.core.internal

/**
 * The mediation network name mappings in use, keyed by network name.
 */
internal object MediationNetworkMappings {
    @Volatile
    var mappings: Map<String, MediationNetworkMapping> = emptyMap()
}
