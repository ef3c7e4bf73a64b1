@file:JvmName("UserPropertiesExtensions")

package com.drabenex.caldedex.core.api.entities

/**
 * Modifies the custom properties of these user properties using the provided editor.
 * The editor receives a builder seeded with the current custom properties, and the built
 * result replaces the custom properties of this [UserProperties] instance.
 *
 * @param editor the editor applied to the custom properties builder.
 * @return the same [UserProperties] instance, allowing for a fluent API usage pattern.
 */
@JvmName("editCustomPropertiesOf")
public fun UserProperties.editCustomProperties(
    editor: CustomPropertiesEditor
): UserProperties = apply {
    // Seeded from the current entries, so the editor changes existing properties rather than
    // starting empty.
    val builder = CustomProperties.Builder(customProperties.all)
    editor.edit(builder)
    // Assigned only after edit returns. If the editor throws, customProperties keeps its prior
    // value.
    customProperties = builder.build()
}
