/*
 * Flattens an InstanceError into an InstanceErrorDto. toInstanceErrorDto calls one small extractor
 * per DTO field. Each extractor matches the one variant that carries its detail and returns null
 * for all others. So LoadFailed fills the three adapter fields, InvalidConfiguration fills the
 * key, and Skipped fills the skipped reason, while message is copied from any error.
 */
@file:JvmName("InstanceErrorDtoKt")

package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.InstanceError

/**
 * Variants with data are matched by type and object variants by equality. The else branch maps any
 * unlisted variant to ERROR_UNEXPECTED, the same code Unexpected gets.
 */
private fun InstanceError.toErrorType(): Int = when (this@toErrorType) {
    is InstanceError.LoadFailed -> InstanceErrorDto.ERROR_LOAD_FAILED
    InstanceError.InitTimeout -> InstanceErrorDto.ERROR_INIT_TIMEOUT
    InstanceError.Timeout -> InstanceErrorDto.ERROR_TIMEOUT
    InstanceError.InitializationFailed -> InstanceErrorDto.ERROR_INITIALIZATION_FAILED
    InstanceError.InvalidClassname -> InstanceErrorDto.ERROR_INVALID_CLASSNAME
    is InstanceError.InvalidConfiguration -> InstanceErrorDto.ERROR_INVALID_CONFIGURATION
    InstanceError.ReinitializationUnsupported -> InstanceErrorDto.ERROR_REINITIALIZATION_UNSUPPORTED
    InstanceError.UnsupportedType -> InstanceErrorDto.ERROR_UNSUPPORTED_TYPE
    is InstanceError.Skipped -> InstanceErrorDto.ERROR_SKIPPED
    InstanceError.Unexpected -> InstanceErrorDto.ERROR_UNEXPECTED
    else -> InstanceErrorDto.ERROR_UNEXPECTED
}

private fun InstanceError.toAdapterCode(): Int? = when (this) {
    is InstanceError.LoadFailed -> adapterCode
    else -> null
}

private fun InstanceError.toErrorName(): String? = when (this) {
    is InstanceError.LoadFailed -> errorName
    else -> null
}

private fun InstanceError.toErrorReason(): String? = when (this) {
    is InstanceError.LoadFailed -> reason
    else -> null
}

private fun InstanceError.toInvalidConfigurationKey(): String? = when (this) {
    is InstanceError.InvalidConfiguration -> key
    else -> null
}

/**
 * Skipped's reason goes to skippedReason, not adapterErrorReason, which only LoadFailed fills.
 */
private fun InstanceError.toSkippedReason(): String? = when (this) {
    is InstanceError.Skipped -> reason
    else -> null
}

internal fun InstanceError.toInstanceErrorDto(): InstanceErrorDto =
    InstanceErrorDto(
        errorType = toErrorType(),
        message = message,
        adapterErrorCode = toAdapterCode(),
        adapterErrorName = toErrorName(),
        adapterErrorReason = toErrorReason(),
        invalidConfigurationKey = toInvalidConfigurationKey(),
        skippedReason = toSkippedReason(),
    )
