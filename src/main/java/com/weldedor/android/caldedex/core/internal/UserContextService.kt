package com.weldedor.android.caldedex.core.internal

/**
 * The user context that the backend hands out: sent with the requests (and as headers of the init
 * call), replaced by the one each answer carries.
 */
internal interface UserContextService {
    val callHeaders: Map<String, String>

    fun userContext(): UserContext?

    suspend fun update(userContext: UserContext?)
}
