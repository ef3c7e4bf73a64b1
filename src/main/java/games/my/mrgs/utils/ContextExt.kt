package games.my.mrgs.utils

import android.content.Context
import android.os.Build

/**
 * The package of the store that installed this app, or null.
 */
fun Context.getInstallerPackageName(): String? = runCatching {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        packageManager.getInstallSourceInfo(packageName).installingPackageName
    } else {
        @Suppress("DEPRECATION")
        packageManager.getInstallerPackageName(packageName)
    }
}.getOrNull()
