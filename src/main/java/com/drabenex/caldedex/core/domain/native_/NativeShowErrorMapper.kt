package com.drabenex.caldedex.core.domain.native_

import com.drabenex.caldedex.core.api.entities.ShowError

object NativeShowErrorMapper {

    fun toShowError(showError: NativeShowError): ShowError {
        return when (showError) {
            // Blocked is reported to callers the same as NoLongerAvailable.
            NativeShowError.Blocked,
            NativeShowError.NoLongerAvailable -> ShowError.NoLongerAvailable

            NativeShowError.FailedToLoad -> ShowError.ShowFailed(cause = 100602)

            is NativeShowError.FailedToShow -> ShowError.ShowFailed(cause = showError.adapterCode)

            NativeShowError.Loading -> ShowError.Loading

            // The only case mapped with a message rather than a numeric cause.
            NativeShowError.Unexpected -> ShowError.ShowFailed(message = "unexpected")

            NativeShowError.Destroyed -> ShowError.ShowFailed(cause = 100601)

            NativeShowError.NotRequested -> ShowError.NotRequested

            is NativeShowError.Capped -> ShowError.Capped(null)
        }
    }
}
