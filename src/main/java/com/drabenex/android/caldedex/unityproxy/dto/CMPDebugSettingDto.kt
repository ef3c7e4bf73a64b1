package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.CMPDebugGeography
import com.drabenex.caldedex.core.api.entities.CMPDebugSettings

/**
 * Data transfer object used to build CMPDebugSettings from Unity data.
 */
class CMPDebugSettingDto(private val cmpDebugGeography: Int?) {

    /**
     * It creates an CMPDebugSettings model from the struct data of this class
     */
    internal fun toCMPDebugSettings(): CMPDebugSettings {
        // A null geography stays null. Otherwise the int is mapped through CMPDebugGeography.from.
        val debugGeography = cmpDebugGeography?.let { CMPDebugGeography.from(it) }
        return CMPDebugSettings(debugGeography)
    }

    companion object {
        /**
         * It creates the data transfer object from a CMPDebugSettings model
         */
        internal fun from(cmpDebugSettings: CMPDebugSettings): CMPDebugSettingDto {
            // Stores the geography's value int, the same form toCMPDebugSettings reads back.
            val debugGeography = cmpDebugSettings.cmpDebugGeography?.value
            return CMPDebugSettingDto(debugGeography)
        }
    }
}
