/*
 * Wraps one Int, time, as a data class with value equality.
 */
package com.weldedor.android.caldedex.core.internal

data class QaConfig(val time: Int)
