package com.weldedor.android.caldedex.core.internal

/** Wall-clock time in milliseconds since the epoch. */
interface Clock2 {
    fun now(): Long
}
