/*
 * Wraps a single name string as an internal value type.
 */
package com.weldedor.android.caldedex.core.internal

internal data class Phase(
    val name: String,
)
