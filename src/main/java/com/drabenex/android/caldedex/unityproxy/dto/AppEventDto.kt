package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.AppEventName

/**
 * Data transfer object used to build an AppEvent from Unity data.
 */
class AppEventDto(
    val name: String,
    val properties: CustomPropertiesDto?
) {

    /**
     * It creates an AppEvent model from the struct data of this class
     */
    internal fun toAppEvent(): AppEvent {
        val props = properties?.toCustomProperties()
        // Needs an exact, case-sensitive match on the name; anything else becomes a custom event
        // carrying the same name and properties.
        val standard = AppEventName.entries.firstOrNull { it.value == name }
        return standard?.let {
            AppEvent.standard(it, props)
        } ?: AppEvent.custom(name, props)
    }
}
