/*
 * Contract for a store of pending strings, read directly and written through suspending calls.
 */
package com.weldedor.android.caldedex.core.internal

interface PendingStore {
    fun getAll(): List<String>?

    fun peek(): String?

    suspend fun putAll(
        list: ArrayList<String>,
    ): Any?

    suspend fun putValue(
        error: String,
    ): Any?
}
