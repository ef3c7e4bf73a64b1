package com.weldedor.android.caldedex.core.internal

/** The sdk part of the backend requests: the app's client version and its adapters' versions. */
internal object DeviceInfoFactory {
    fun create(appDetails: AppDetails) = SdkInfoDto(appDetails.clientVersion, appDetails.adapterVersions)
}
