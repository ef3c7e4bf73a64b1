package com.drabenex.caldedex.core.api.entities

/**
 * Represents an app event that can be logged via the CaldeDex SDK.
 *
 * Events can be either:
 * - **Standard**: Use [AppEventName] for predefined event names
 * - **Custom**: User-defined event names
 *
 * ## Usage Examples
 *
 * ```kotlin
 * // Standard event
 * val event = AppEvent.standard(AppEventName.AchieveLevel)
 *
 * // Custom event with properties
 * val event = AppEvent.custom(
 *     name = "purchase_complete",
 *     properties = buildCustomProperties {
 *         addString("item_name", "Gold Pack")
 *         addInt("quantity", 1)
 *     }
 * )
 * ```
 *
 * @see AppEventName for available standard event names
 * @see CustomProperties for adding event parameters
 */
@ConsistentCopyVisibility
data class AppEvent internal constructor(
    val name: String,
    val properties: CustomProperties?,
    internal val custom: Boolean?,
) {
    /**
     * Companion object providing factory methods for creating app events.
     */
    companion object {
        /**
         * Creates a standard app event using [AppEventName].
         *
         * @param name The standard event name from [AppEventName] enum
         * @param properties Optional event parameters
         * @return An [AppEvent] configured as a standard event
         */
        @JvmStatic
        @JvmOverloads
        fun standard(
            name: AppEventName,
            properties: CustomProperties? = null,
        ) = AppEvent(name.value, properties, null)

        /**
         * Creates a custom app event for tracking app-specific actions.
         *
         * @param name The custom event name
         * @param properties Optional event parameters
         * @return An [AppEvent] configured as a custom event
         */
        @JvmStatic
        @JvmOverloads
        fun custom(
            name: String,
            properties: CustomProperties? = null,
        ) = AppEvent(name, properties, true)
    }
}
