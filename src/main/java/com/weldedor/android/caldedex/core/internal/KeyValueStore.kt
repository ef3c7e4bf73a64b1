/*
 * Suspending key-value store; getValue takes a Class naming the expected type.
 */
package com.weldedor.android.caldedex.core.internal

interface KeyValueStore {
    suspend fun getValue(key: String, type: Class<*>): Any?
    suspend fun putAll(map: Map<String, Any>): Any?
}
