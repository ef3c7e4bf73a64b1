/*
 * Converts a LoadError into a LoadErrorDto holding its message and an integer code: 1 to 5 for the
 * listed kinds, 0 otherwise.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.LoadError

@Suppress("detekt:MagicNumber")
fun LoadError.toErrorDto() = LoadErrorDto(toErrorType(), message)

private fun LoadError.toErrorType() = when (this) {
    is LoadError.RequestFailed -> 1
    is LoadError.NoFill -> 2
    LoadError.AlreadyUsed -> 3
    LoadError.AppDisabled -> 4
    LoadError.PlacementDisabled -> 5
    else -> 0
}
