package com.weldedor.android.caldedex.core.internal

/**
 * Holds the [AdRepositoryReport] of a session.
 *
 * @property adRepositoryReport The repository report instance for tracking ad
 *   repository activities and statistics.
 */
internal data class SessionScope(val adRepositoryReport: AdRepositoryReport)
