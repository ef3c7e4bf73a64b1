package com.drabenex.caldedex.core.api.entities

/**
 * Settings for debugging the Consent Management Platform (CMP).
 * 
 * @property cmpDebugGeography The geography to simulate for CMP testing.
 *                            Use [CMPDebugGeography.Disabled] to disable debugging,
 *                            or set a specific geography to test regional consent flows.
 */
data class CMPDebugSettings (val cmpDebugGeography: CMPDebugGeography? = null) {
    override fun toString(): String {
        // Prints only the class name, since the geography objects define no toString. For example,
        // EEA gives "CMPDebugSettings(cmpDebugGeography=EEA)" and null gives "null".
        return "CMPDebugSettings(cmpDebugGeography=${cmpDebugGeography?.let { it::class.simpleName }})"
    }
}
