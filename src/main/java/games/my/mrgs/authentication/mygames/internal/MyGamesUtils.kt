/*
 * Provides small helpers for the MyGames module: a redirect scheme taken from the package name,
 * the ACTION_VIEW intent that MarketLoginActivity starts, an installed-package check and access to
 * a hub page's params.
 */
package games.my.mrgs.authentication.mygames.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSApplication
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage

/**
 * Example: the package "com.example_game" gives "com.example.game". A null package name gives an
 * empty string.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun customRedirectScheme() = MRGSApplication.getInstance().packageName?.replace("_", ".").orEmpty()

internal fun getRedirectIntent(uri: Uri): Intent {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return intent
}

/**
 * A null name returns false without querying. Otherwise the result is true only if getPackageInfo
 * finds the package and does not throw NameNotFoundException.
 */
internal fun isBrowserPackageInstall(context: Context, packageName: String?): Boolean {
    return if (packageName == null) {
        false
    } else {
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun retrieveParams(page: MRGSMyGamesHubPage): Map<String, Any?> {
    return page.params
}
