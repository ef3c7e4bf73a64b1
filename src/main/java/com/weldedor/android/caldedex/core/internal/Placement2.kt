/*
 * Placement identified solely by id: equality and hashing ignore both flags, and toString
 * abbreviates them as sl and foc.
 */
package com.weldedor.android.caldedex.core.internal

internal class Placement2(
    val id: String,
    val showLoadingIndicator: Boolean,
    val fillOnCompletion: Boolean,
) {
    override fun equals(other: Any?): Boolean = id == (other as? Placement2)?.id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "Placement(id=$id, sl=$showLoadingIndicator, foc=$fillOnCompletion)"
}
