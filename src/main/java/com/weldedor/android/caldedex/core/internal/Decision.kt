/*
 * Holds the list of strings that a decision was blocked by.
 */
package com.weldedor.android.caldedex.core.internal

data class Decision(val blockedBy: List<String>)
