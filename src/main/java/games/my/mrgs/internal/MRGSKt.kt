/*
 * Picks a browser that can show Custom Tabs and opens URIs in it. getCustomTabBrowserPackage
 * returns a package name, or null when a system feature is present or no browser is found, or the
 * BROWSER_SYSTEM_CHOICE marker, meaning any handler will do. Both launch functions accept that
 * result and pin the intent to a package only when it is not the marker. The deeplink scheme is
 * derived lazily from the application package name.
 */
package games.my.mrgs.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.annotation.RestrictTo
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSLog

/**
 * Computed on first access: package "com.example_game" gives "mygms-com.example.game". An empty
 * package name throws IllegalStateException, and Kotlin's lazy retries the initializer on the next
 * access.
 */
internal val defaultDeeplinkScheme by lazy {
    val baseDeeplinkScheme = MRGSApplication.getInstance().packageName.orEmpty()
        .replace("_", ".")
    if (baseDeeplinkScheme.isEmpty()) {
        throw IllegalStateException("baseDeeplinkScheme cannot be null or empty")
    }
    "mygms-$baseDeeplinkScheme"
}

/**
 * A marker rather than a package name; the launch functions compare against it by equality.
 */
internal const val BROWSER_SYSTEM_CHOICE = "games.my.mrgs.BROWSER_SYSTEM_CHOICE"

private const val GOOGLE_PLAY_GAMES_ON_PC: String = "com.google.android.play.feature.HPE_EXPERIENCE"

private val BROWSERS_PACKAGES = arrayOf(
    "com.android.chrome",
    "com.chrome.beta",
    "com.chrome.dev",
    "com.sec.android.app.sbrowser", // samsung
    "com.huawei.browser",           // huawei
    "org.mozilla.firefox",           // another browsers
    "org.mozilla.firefox_beta",
    "org.mozilla.focus",
    "org.mozilla.fenix",
    "com.opera.gx",
    "com.opera.browser",
    "com.opera.browser.beta",
    "com.opera.mini.native",
    "com.opera.mini.native.beta",
    "com.brave.browser",
    "com.brave.browser_beta",
    "com.brave.browser_nightly",
    "com.vivaldi.browser",
    "com.vivaldi.browser.snapshot",
    "com.vivaldi.browser.automotive",
    "org.torproject.torbrowser",
    "org.torproject.torbrowser_alpha",
    "com.ecosia.android",
    "com.mi.globalbrowser.mini",
    "com.duckduckgo.mobile.android",
)

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun getCustomTabBrowserPackage(context: Context): String? {
    val packageManager = context.packageManager
    // On devices reporting this feature, null is returned before any browser lookup.
    if (packageManager.hasSystemFeature(GOOGLE_PLAY_GAMES_ON_PC)) {
        return null
    }
    val installedBrowsers = getDefaultBrowsers(context)
    MRGSLog.d("MRGS found installed browsers: ${installedBrowsers.size}")
    // The library picks, from the given packages, one that supports Custom Tabs, preferring the
    // user's default browser.
    val packageName = CustomTabsClient.getPackageName(context, installedBrowsers)
    if (packageName.isNullOrEmpty().not()) {
        MRGSLog.d("MRGSAuthentication, found default browser with custom tab: $packageName")
        return packageName
    }

    // This is code for getting browsers with custom tab
    val intent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
    // Second pass: every service answering the Custom Tabs connection action, whether or not it
    // also handles http links.
    val resolveInfos = packageManager.queryIntentServices(intent, 0)
    val browsersWithCustomTabs: MutableList<String> = ArrayList(resolveInfos.size)
    for (info in resolveInfos) {
        info?.serviceInfo?.packageName?.let { browsersWithCustomTabs.add(it) }
    }
    MRGSLog.d("MRGS found browsers with custom tab: $browsersWithCustomTabs")
    if (browsersWithCustomTabs.isNotEmpty()) {
        // Iterates in array order, so when several listed browsers support Custom Tabs the
        // pick follows their position in BROWSERS_PACKAGES.
        for (browserPackageName in BROWSERS_PACKAGES) {
            if (browsersWithCustomTabs.contains(browserPackageName)) {
                MRGSLog.d("MRGS browser($browserPackageName will be used")
                return browserPackageName
            }
        }
    }
    // Null is returned only when both lookups found nothing.
    if (installedBrowsers.isEmpty() && browsersWithCustomTabs.isEmpty()) {
        MRGSLog.d("MRGS There are not browsers with custom tabs")
        return null
    }
    MRGSLog.d("MRGS no browsers were chosen, allow system anything.")
    // Example: one http browser is installed, it is not in the list, and getPackageName found
    // nothing, so the marker is returned and the system later resolves the intent itself.
    return BROWSER_SYSTEM_CHOICE
}

private fun getDefaultBrowsers(context: Context): List<String> {
    val packageManager = context.getPackageManager()
    val browserIntent = Intent()
    browserIntent.setAction(Intent.ACTION_VIEW)
    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
    // The URI is just the http scheme, so any activity that opens http links matches.
    browserIntent.setData(Uri.fromParts("http", "", null))
    // The results only include packages that are visible to this app under Android's package
    // visibility rules.
    val resolveInfos = packageManager.queryIntentActivities(browserIntent, 0)
    val browsers: MutableList<String> = ArrayList(resolveInfos.size)
    for (info in resolveInfos) {
        info.activityInfo?.packageName?.let { browsers.add(it) }
    }
    return browsers
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun launchCustomTab(
    context: Context,
    uri: Uri,
    browserPackage: String = BROWSER_SYSTEM_CHOICE
): Boolean {
    val customTabsIntent = CustomTabsIntent.Builder().build()
    customTabsIntent.intent.setData(uri)
    // With the marker the package is left unset, so the system chooses which app handles the
    // intent.
    if (browserPackage != BROWSER_SYSTEM_CHOICE) {
        customTabsIntent.intent.setPackage(browserPackage)
    }
    try {
        // Only ActivityNotFoundException is caught below; any other exception reaches the caller.
        ContextCompat.startActivity(
            context,
            customTabsIntent.intent,
            customTabsIntent.startAnimationBundle
        )
        return true
    } catch (ex: ActivityNotFoundException) {
        MRGSLog.error("launchCustomTab failed, cause: ", ex)
    }
    // A false result means no activity could handle the intent.
    return false
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun launchCustomTabForResult(
    activity: Activity,
    uri: Uri,
    requestCode: Int,
    browserPackage: String = BROWSER_SYSTEM_CHOICE
): Boolean {
    // Builds the same intent as launchCustomTab, but the result is delivered to the activity's
    // onActivityResult with requestCode.
    val customTabsIntent = CustomTabsIntent.Builder().build()
    customTabsIntent.intent.setData(uri)
    if (browserPackage != BROWSER_SYSTEM_CHOICE) {
        customTabsIntent.intent.setPackage(browserPackage)
    }
    try {
        ActivityCompat.startActivityForResult(
            activity,
            customTabsIntent.intent,
            requestCode,
            customTabsIntent.startAnimationBundle
        )
        return true
    } catch (ex: ActivityNotFoundException) {
        MRGSLog.error("launchCustomTabForResult failed, cause: ", ex)
    }
    return false
}
