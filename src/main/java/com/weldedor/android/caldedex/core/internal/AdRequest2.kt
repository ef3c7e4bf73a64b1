package com.weldedor.android.caldedex.core.internal

/**
 * One error report of caldedex/error: a crash or an SDK error, kept until it is sent. The
 * timestamp is in seconds; toggles are those on when the error happened.
 */
internal data class AdRequest2(
    val id: String,
    val type: String,
    val timestamp: Long,
    val component: String?,
    val message: String?,
    val threadsCount: Int?,
    val stacktrace: String?,
    val toggles: Set<String>,
    val abTests: List<ABTest>?,
) {
    fun toAbTestsRef(): List<AdRef>? = abTests?.map { AdRef(it.id, it.type, it.name, it.group) }
}
