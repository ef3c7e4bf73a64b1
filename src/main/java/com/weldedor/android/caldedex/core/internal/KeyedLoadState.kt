/*
 * Per-key load state with a shared started flag, a lock and volatile ready and value fields;
 * equality and hashing use only the key.
 */
package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.atomic.AtomicBoolean

internal class KeyedLoadState(
    val key: String,
    val started: AtomicBoolean,
    val capacity: Int,
) {
    val lock = Any()

    @Volatile
    var ready = false

    @Volatile
    var value: Any? = null

    override fun equals(other: Any?): Boolean = this === other || (other is KeyedLoadState && other.key == key)

    override fun hashCode(): Int = key.hashCode()
}
