/*
 * Pairs a load result with whether this was its first show.
 */
package com.weldedor.android.caldedex.core.internal

internal data class NativeShowSuccess(
    val result: InternalLoadResult,
    val firstShow: Boolean,
)
