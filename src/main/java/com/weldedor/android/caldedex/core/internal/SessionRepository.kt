/*
 * Declares suspending storage of CdnFallbackEntry values by string key, where loadSession may
 * return null.
 */
package com.weldedor.android.caldedex.core.internal

internal interface SessionRepository {
    suspend fun saveSession(key: String, session: CdnFallbackEntry)
    suspend fun loadSession(key: String): CdnFallbackEntry?
    suspend fun loadAllSessions(): Map<String, CdnFallbackEntry>
}
