package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

/** The SDK version of a found adapter; null otherwise. */
internal fun AdapterStatus?.toSdkVersion(): String? = (this as? AdapterStatus.Successful)?.sdkVersion

/** The version of a found adapter; null otherwise. */
internal fun AdapterStatus?.toAdapterVersion(): String? = (this as? AdapterStatus.Successful)?.adapterVersion

/** Whether the adapter is known to be missing. */
internal fun AdapterStatus?.toMissingAdapter(): Boolean = this is AdapterStatus.MissingAdapter
