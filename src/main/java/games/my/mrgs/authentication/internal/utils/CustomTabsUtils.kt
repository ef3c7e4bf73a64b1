/*
 * Picks the browser package that the authentication flow opens Custom Tabs in. getPackage returns
 * null straight away on Google Play Games on PC. Otherwise it asks CustomTabsClient to choose
 * among the packages that handle http links. If that fails, it takes the first entry of a fixed
 * preference list that also offers a Custom Tabs service. If nothing matched but some browser or
 * Custom Tabs service exists, it returns the BROWSER_SYSTEM_CHOICE marker instead of a package
 * name, and null when neither exists.
 */
package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.annotation.RestrictTo
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService

import games.my.mrgs.MRGSLog

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object CustomTabsUtils {

    /**
     * Only consulted when CustomTabsClient picks nothing; a package missing from this list is
     * never returned by name from that step.
     */
    private val BROWSERS_PACKAGES =
        arrayOf(
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.sec.android.app.sbrowser",
            "com.huawei.browser",
            "org.mozilla.firefox",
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

    private const val GOOGLE_PLAY_GAMES_ON_PC = "com.google.android.play.feature.HPE_EXPERIENCE"
    /**
     * A marker value, not an installed package, returned when the system should choose the
     * browser.
     */
    const val BROWSER_SYSTEM_CHOICE = "games.my.mrgs.BROWSER_SYSTEM_CHOICE"

    /**
     * Collects the package of every activity resolving a browsable VIEW intent for a bare http
     * URI, so it lists installed browsers in general, not only the default; entries without
     * activityInfo are skipped.
     */
    private fun getDefaultBrowsers(context: Context): List<String> {
        val pm = context.packageManager
        val activityIntent =
            Intent(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                data = Uri.fromParts("http", "", null)
            }
        val list = pm.queryIntentActivities(activityIntent, 0)
        return mutableListOf<String>().apply {
            list.forEach { info ->
                info.activityInfo?.packageName?.let { add(it) }
            }
        }
    }

    @JvmStatic
    fun getPackage(context: Context): String? {
        val pm: PackageManager = context.packageManager
        // This check comes first, so on that platform none of the package queries below run.
        if (pm.hasSystemFeature(GOOGLE_PLAY_GAMES_ON_PC)) {
            return null
        }

        // 1. Check browser, set by user as default
        val installedBrowsers = getDefaultBrowsers(context)

        MRGSLog.d("MRGSAuthentication, found installed browsers: ${installedBrowsers.size}")

        // Returns a package from installedBrowsers that offers a Custom Tabs service, preferring
        // the user's default browser, or null when none qualifies.
        val customTabPackages = CustomTabsClient.getPackageName(context, installedBrowsers)
        if (!customTabPackages.isNullOrEmpty()) {
            MRGSLog.d("MRGSAuthentication, found default browser with custom tab: $customTabPackages")
            return customTabPackages
        }

        // 2. There is no default browser, check list of browsers.
        val intent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        // Every installed service answering the Custom Tabs connection action, whether or not it
        // also handles http links.
        val resolveInfos = pm.queryIntentServices(intent, 0)

        val customTabBrowsers = mutableListOf<String>().apply {
            resolveInfos.forEach { info ->
                info?.serviceInfo?.packageName?.let { add(it) }
            }
        }

        MRGSLog.d("MRGSAuthentication, found browsers with custom tab: $customTabBrowsers")

        // check base list of browsers
        if (customTabBrowsers.isNotEmpty()) {
            // The array order is kept, so when several known browsers match, the first one in
            // this list is returned.
            val suitableBrowsers = BROWSERS_PACKAGES.toList()

            suitableBrowsers.forEach { browser ->
                if (customTabBrowsers.contains(browser)) {
                    MRGSLog.d("MRGSAuthentication, browser(${browser} will be used")
                    return browser
                }
            }
        }

        // no browsers in list of suitable or no one supports custom tabs.
        if (installedBrowsers.isEmpty() && customTabBrowsers.isEmpty()) {
            MRGSLog.d("MRGSAuthentication, There are not browsers with custom tabs")
            return null
        }

        // let the system pick any browser
        MRGSLog.d("MRGSAuthentication, no browsers were chosen, allow system anything.")
        return BROWSER_SYSTEM_CHOICE
    }
}
