package com.weldedor.android.caldedex.core.internal

/** Where a failed show was found: by the SDK before the show, or reported by the adapter. */
internal enum class ErrorSource {
    Sdk,
    Adapter,
}
