/*
 * Holds user context items and a maxValues setting that defaults to 3, plus a shared empty
 * instance.
 */
package com.weldedor.android.caldedex.core.internal

data class UserContext(
    val values: List<UserContextItem>,
    val maxValues: Int = 3
) {
    companion object {
        val EMPTY = UserContext(emptyList())
    }
}
