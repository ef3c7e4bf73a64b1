/*
 * Maps each AdResult case to a status chip colour resource and a short status label. Both when
 * expressions have no else branch. Adding a new AdResult or InstanceError case therefore stops
 * compiling until that case is handled here.
 */
@file:JvmName("ViewerEventInstanceUIKt")

package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.detail

import androidx.annotation.ColorRes
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.weldedor.android.caldedex.core.internal.AdResult

@ColorRes
internal fun AdResult.toStatusColor(): Int {
    return when (this) {
        is AdResult.Failure -> R.color.com_weldedor_color_red_chip_text
        is AdResult.Success -> R.color.com_weldedor_color_green_chip_text
        is AdResult.Unused -> R.color.com_weldedor_color_dark_gray
    }
}

internal fun AdResult.toStatusText(): String {
    return when (this) {
        is AdResult.Failure -> {
            // Several errors share one label. For example, a LoadFailed or an Unexpected error
            // both show "No fill".
            when (error) {
                InstanceError.InitTimeout, InstanceError.Timeout -> "Timeout"
                is InstanceError.InvalidConfiguration, InstanceError.ReinitializationUnsupported -> "Invalid configuration"
                InstanceError.InitializationFailed, is InstanceError.LoadFailed, InstanceError.Unexpected -> "No fill"
                InstanceError.InvalidClassname -> "Missing adapter"
                is InstanceError.Skipped -> "Skipped"
                InstanceError.UnsupportedType -> "Unsupported ad type"
            }
        }

        is AdResult.Success -> "FILL"
        is AdResult.Unused -> "UNUSED"
    }
}
