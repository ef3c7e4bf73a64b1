/*
 * Pairs a native render configuration with an optional ad space name, which may be null.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.native_.NativeRenderConfiguration

internal data class NativeShowConfiguration(
    val configuration: NativeRenderConfiguration,
    val adSpace: String?,
)
