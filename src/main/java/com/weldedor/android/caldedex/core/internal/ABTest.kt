/*
 * Holds one A/B test entry: its id, type, name and assigned group.
 */
package com.weldedor.android.caldedex.core.internal

data class ABTest(
    val id: Long,
    val type: String,
    val name: String,
    val group: String
)
