/*
 * Describes one ad instance by its id, name, classname and eCPM.
 */
package com.drabenex.caldedex.core.api.entities

@Suppress("unused", "UNUSED_PARAMETER")
public data class InstanceInformation(
    public val id: String,
    public val name: String,
    public val classname: String,
    public val ecpm: Float,
)
