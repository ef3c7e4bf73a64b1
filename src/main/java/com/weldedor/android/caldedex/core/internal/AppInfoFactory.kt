/*
 * Copies the app details' four fields into the request's AppInfo.
 */
package com.weldedor.android.caldedex.core.internal

internal object AppInfoFactory {
    fun create(appDetails: AppDetails) =
        AppInfo(appDetails.appKey, appDetails.bundleId, appDetails.appVersion, appDetails.platform)
}
