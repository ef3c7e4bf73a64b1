/*
 * Translates each NativeShowError case into the public ShowError type, merging some cases and
 * supplying fixed adapter codes where the source case carries none.
 */
package com.drabenex.caldedex.core.domain.native_

import com.drabenex.caldedex.core.api.entities.ShowError

object NativeShowErrorMapper {

    fun toShowError(showError: NativeShowError): ShowError {
        // Blocked and NoLongerAvailable both map to NoLongerAvailable; FailedToLoad and Destroyed
        // get the fixed codes 100602 and 100601, while FailedToShow passes its own adapterCode
        // through unchanged.
        return when (showError) {
            is NativeShowError.Blocked,
            is NativeShowError.NoLongerAvailable -> ShowError.NoLongerAvailable

            is NativeShowError.FailedToLoad -> ShowError.ShowFailed(adapterCode = 100602)

            is NativeShowError.FailedToShow -> ShowError.ShowFailed(adapterCode = showError.adapterCode)

            is NativeShowError.Loading -> ShowError.Loading

            is NativeShowError.Unexpected -> ShowError.ShowFailed(errorName = "unexpected")

            is NativeShowError.Destroyed -> ShowError.ShowFailed(adapterCode = 100601)

            is NativeShowError.NotRequested -> ShowError.NotRequested

            // Capped, the only case left: it carries no rule id.
            else -> ShowError.Capped("")
        }
    }
}
