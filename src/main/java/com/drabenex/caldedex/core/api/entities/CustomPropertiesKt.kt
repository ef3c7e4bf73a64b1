@file:JvmName("CustomPropertiesKt")

package com.drabenex.caldedex.core.api.entities

/**
 * Creates [CustomProperties] using a builder lambda.
 *
 * @param block Lambda for configuring the [CustomProperties.Builder]
 * @return A new [CustomProperties] instance
 *
 * @sample
 * ```kotlin
 * val properties = buildCustomProperties {
 *     addString("player_level", "intermediate")
 *     addInt("session_count", 42)
 * }
 * ```
 */
fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit): CustomProperties {
    // The block runs on a fresh builder, and build is called only after it returns. The sample
    // gives a map of two entries, player_level and session_count.
    return CustomProperties.Builder().also(block).build()
}
