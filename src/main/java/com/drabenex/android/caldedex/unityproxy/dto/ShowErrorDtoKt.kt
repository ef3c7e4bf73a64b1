/*
 * Converts a core ShowError into a ShowErrorDto, turning the kind of error into one of the integer
 * codes defined on ShowErrorDto.
 */
@file:JvmName("ShowErrorDtoKt")

package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.api.entities.ShowError.AlreadyUsed
import com.drabenex.caldedex.core.api.entities.ShowError.Loading
import com.drabenex.caldedex.core.api.entities.ShowError.NoLongerAvailable
import com.drabenex.caldedex.core.api.entities.ShowError.NotRequested
import com.drabenex.caldedex.core.api.entities.ShowError.ShowFailed

fun ShowError.toDto(): ShowErrorDto {
    return ShowErrorDto(
        type = toErrorType(this),
        message = message,
        adapterCode = (this as? ShowFailed)?.adapterCode,
        errorName = (this as? ShowFailed)?.errorName
    )
}

private fun toErrorType(error: ShowError): Int {
    // The singleton errors match by equality, while ShowFailed and Capped match by type; any other
    // ShowError falls through to Unexpected, which is -1.
    return when (error) {
        NotRequested -> ShowErrorDto.NotRequested
        NoLongerAvailable -> ShowErrorDto.NoLongerAvailable
        AlreadyUsed -> ShowErrorDto.AlreadyUsed
        Loading -> ShowErrorDto.Loading
        is ShowFailed -> ShowErrorDto.ShowFailed
        is ShowError.Capped -> ShowErrorDto.Capped
        else -> ShowErrorDto.Unexpected
    }
}
