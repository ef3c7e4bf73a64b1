package com.weldedor.android.caldedex.core.internal

/** The capping rules of the last init answer. */
internal class CappingRegistry {
    @Volatile
    var rules: List<CappingRule> = emptyList()
        private set

    fun register(settings: CappingConfiguration) {
        rules = settings.rules
    }
}
