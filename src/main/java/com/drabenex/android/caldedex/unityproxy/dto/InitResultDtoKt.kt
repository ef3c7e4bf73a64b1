/*
 * Maps each known InitResult outcome to its InitResultDto integer code. @file:JvmName fixes the
 * generated class name, so Java callers see the extension as a static method on InitResultDtoKt.
 */
@file:JvmName("InitResultDtoKt")

package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.InitResult

internal fun InitResult.toInitResultDto(): InitResultDto = when(this) {
    is InitResult.Success -> {
        InitResultDto(result = InitResultDto.RESULT_SUCCESS, sessionId = sessionId, message = null)
    }
    InitResult.Error.RequestFailed -> {
        InitResultDto(result = InitResultDto.RESULT_REQUEST_FAILED, sessionId = null, message = InitResult.Error.RequestFailed.message)
    }
    InitResult.Error.ReInit -> {
        InitResultDto(result = InitResultDto.RESULT_RE_INIT, sessionId = null, message = InitResult.Error.ReInit.message)
    }
    InitResult.Error.AppDisabled -> {
        InitResultDto(result = InitResultDto.RESULT_APP_DISABLED, sessionId = null, message = InitResult.Error.AppDisabled.message)
    }
    else -> {
        // Any other outcome reuses the request-failed code, so callers can tell it apart only by
        // this fixed message.
        InitResultDto(result = InitResultDto.RESULT_REQUEST_FAILED, sessionId = null, message = "Unknown init result")
    }
}
