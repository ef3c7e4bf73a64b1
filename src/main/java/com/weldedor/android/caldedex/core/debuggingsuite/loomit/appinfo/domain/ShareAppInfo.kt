/*
 * Copies the on-screen app info into an object that Gson serializes, with each JSON key fixed by
 * its annotation.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.domain

import com.weldedor.android.caldedex.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.google.gson.annotations.SerializedName as c_2

/** The app info as it is shared in JSON. */
class ShareAppInfo private constructor(
    @c_2("appKey")
    val appKey: String,
    @c_2("sdkVersion")
    val sdkVersion: String,
    @c_2("bundleId")
    val bundleId: String,
    @c_2("appVersion")
    val appVersion: String,
    @c_2("unityPackageVersion")
    val unityPackageVersion: String?
) {
    companion object {
        /**
         * The constructor is private, so this copy is the only way to build one; a null unity
         * package version is passed on as null.
         */
        fun from(ui: AppInfoUI): ShareAppInfo =
            ShareAppInfo(ui.appKey, ui.sdkVersion, ui.bundleId, ui.appVersion, ui.unityPackageVersion)
    }
}
