package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.NetworkInitResult

/** A failed network carries its error; a started one none. */
internal fun NetworkInitResult.toNetworkInitResultDto() = NetworkInitResultDto(
    isSuccess = this is NetworkInitResult.Success,
    name = name,
    error = (this as? NetworkInitResult.Failure)?.error?.toInstanceErrorDto(),
)
