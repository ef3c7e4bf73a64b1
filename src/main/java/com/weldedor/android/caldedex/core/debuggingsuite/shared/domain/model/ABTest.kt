/*
 * An A/B test keyed by integer id, holding a userGroup string alongside its ABGroup entries.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

internal data class ABTest(
    val id: Int,
    val name: String,
    val userGroup: String,
    val groups: List<ABGroup>,
)
