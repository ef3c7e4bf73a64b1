/*
 * Immutable record pairing a class name and a display name with a map of parameters.
 */
package com.weldedor.android.caldedex.core.internal

internal data class InitPartner(
    val classname: String,
    val name: String,
    val params: Map<String, Any>
)
