/*
 * Holds a UserContext that is read synchronously and replaced or refreshed by suspending calls.
 */
package com.weldedor.android.caldedex.core.internal

public interface AppStateStore {
    public fun get(): UserContext

    public suspend fun update(context: UserContext?): Any?

    public suspend fun refresh(): Any?
}
