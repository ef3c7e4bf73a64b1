package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.content.pm.PackageManager

/** Reads the app's own manifest. */
internal class PackageManagerService {
    /** The string meta-data under key in the app's manifest, or null. */
    fun getAppInfoMetaDataFrom(context: Context, key: String): String? =
        try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(key)
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
}
