/*
 * Pairs an autorefresh state with an impression timeout that may be null.
 */
package com.weldedor.android.caldedex.core.internal

internal data class AdConfiguration(
    val autoRefresh: AutorefreshState,
    val impressionTimeout: Long?,
)
