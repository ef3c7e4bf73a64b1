/*
 * Builds a signed hub web page URL, opens it in a browser, and drives session-token checking for
 * the account service. Construction wires a server API, a session token manager and email support
 * into the CRM wrapper; the CRM wrapper gets lambdas that read the current token and user back
 * from the MyGames wrapper. openHub gathers app, user, device and page values into a sorted map,
 * waits for the device ID, signs the joined query with an MD5 hash and hands the URL to tryToOpen.
 * A hub request stored in shared preferences is replayed by checkExistOpenPage, and
 * isExistPageOpen keeps two replays from running at once. Session-token work is launched on a
 * background scope.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.authentication.crm.internal.CRMWrapper
import games.my.mrgs.authentication.internal.AuthUtils
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.authentication.mygames.internal.api.ServerApi
import games.my.mrgs.authentication.mygames.internal.api.ServerApiImp
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.utils.MRGSURLEncoder
import games.my.mrgs.utils.optional.BiConsumer

import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MyGamesKt(
    private val projectId: String,
    private val settings: MRGSMyGamesAuthParams,
    onCredentialChanged: (MRGSCredentials) -> Unit
) {
    /**
     * SupervisorJob keeps one failed session-token coroutine from cancelling the others launched
     * here, and the Default dispatcher keeps that work off the calling thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSMyGamesAuth"))

    private val api: ServerApi
    private val sessionTokenManager: SessionTokenManager

    /**
     * True while a stored hub request is being replayed; it is reset after the launch attempt,
     * when the stored URI has no content, or on a NullPointerException.
     */
    private val isExistPageOpen = AtomicBoolean(false)

    init {
        val host = (MRGService.getInstance() as MRGServiceImpl).host
        api = ServerApiImp(projectId, host)
        // getAuthHost is passed as a function reference, so the manager reads the current settings
        // each time it needs the host.
        sessionTokenManager = SessionTokenManager(api, ::getAuthHost, onCredentialChanged)

        (MRGSCRM.getInstance() as CRMWrapper).attachEmailSupport(
            settings,
            { (MRGSMyGames.getInstance() as MyGamesWrapper).accessToken },
            { (MRGSMyGames.getInstance() as MyGamesWrapper).currentUser },
            { token -> setSessionToken(token) }, { runSessionTokenChecking() }
        )
    }

    //region Open My.Games Hub
    private fun addAdditionalParams(params: String, paramsMap: MutableMap<String, String>) {
        // Additional params come either plain or URL-encoded
        val trimmed = params.trim()
        // Example: "content=a&x=1" splits on '&'; "x%3D1%26y%3D2" first becomes "x=1%26y=2" and
        // then splits on "%26" into "x=1" and "y=2".
        val additional = if (trimmed.contains('&')) trimmed.split('&') else trimmed.replace("%3D", "=").split("%26")
        additional.forEach { t ->
            val index = t.indexOf('=')
            // index > 0 drops pieces with no '=' or with an empty key; an empty value is kept, and
            // a repeated key overwrites the earlier value.
            if (index > 0) {
                val key = t.substring(0, index)
                val value = t.substring(index + 1)
                paramsMap[key] = value
            }
        }
    }

    /**
     * A host with an http or https scheme returns its parsed host part unchanged, with no dev
     * rewrite. Any other non-empty host gets an "account." prefix, and an empty host falls back to
     * the default account host. In the dev environment "account." becomes "account.dev-", so
     * "example.com" gives "account.dev-example.com".
     */
    fun getAuthHost(): String {
        val host = settings.host
        return if (host.isNullOrEmpty().not() && (host!!.startsWith("http://") || host.startsWith("https://"))) {
            return Uri.parse(host).host!!
        } else {
            (if (host.isNullOrEmpty().not()) {
                "account.$host"
            } else "account.my.games").let { hostName ->
                if (settings.isDevEnvironment.not()) hostName else hostName.replace("account.", "account.dev-")
            }
        }
    }

    /**
     * "en" maps to "en_US"; any other code is joined with its upper-case form, so "de" gives
     * "de_DE".
     */
    private fun getLocale(): String {
        val lang = MRGSDevice.getInstance().language
        return when (lang) {
            "en" -> "en_US"
            else -> lang + "_" + lang.uppercase(Locale.getDefault())
        }
    }

    /**
     * Null when no app context is available, which callers treat as having no stored request.
     */
    private fun getOpenHubSharedPreferences(): SharedPreferences? = MRGService.getAppContext()?.getSharedPreferences("openHubSharedPreferences", Context.MODE_PRIVATE)

    /**
     * An empty stored string counts as no pending request.
     */
    private fun getPendingOpenHubUri(): String? = getOpenHubSharedPreferences()?.getString("openHubUri", null)?.takeIf { it.isNotEmpty() }

    private fun tryToOpen(url: String, browser: String? = null) {
        val context = MRGService.getAppContext()
        val intentToOpenHub = getRedirectIntent(Uri.parse(url))
        var shouldTryAgain = false
        try {
            MRGSLog.d("MRGSMyGamesAuth try to open MyGames Hub: $url")
            // When isBrowserPackageInstall reports the requested browser, the intent is pinned to
            // that package, and shouldTryAgain records that a retry without it is possible.
            shouldTryAgain = if (isBrowserPackageInstall(context!!, browser)) {
                intentToOpenHub.setPackage(browser)
                true
            } else false

            context.startActivity(intentToOpenHub)

            // Only a replay clears the stored URI, and only after startActivity returned without
            // throwing.
            if (isExistPageOpen.get()) {
                getOpenHubSharedPreferences()?.edit()?.let {
                    it.remove("openHubUri")
                    it.apply()
                }
                isExistPageOpen.set(false)
            }
        } catch (e: ActivityNotFoundException) {
            // The retry passes no browser, so shouldTryAgain stays false on the second call and at
            // most one retry happens.
            if (shouldTryAgain) tryToOpen(url)
            else MRGSLog.error("MRGSMyGamesAuth couldn't open MyGames Hub, cause: ", e)
            isExistPageOpen.set(false)
        }
    }

    /**
     * compareAndSet lets only one caller replay the stored request. The stored URI carries the
     * page in "content", extra parameters in "additional" and an optional browser package.
     */
    fun checkExistOpenPage(currentUser: MRGSUser?, currentToken: MRGSAccessToken?) {
        try {
            getOpenHubSharedPreferences()?.let { sharedPreferences ->
                getPendingOpenHubUri()?.let { openHubUri ->
                    if (isExistPageOpen.compareAndSet(false, true)) {
                        val uri = Uri.parse(openHubUri)
                        val page = uri.getQueryParameter("content")
                        val additional = uri.getQueryParameter("additional")
                        val browser = uri.getQueryParameter("browser")
                        MRGSLog.d("MyGamesKt#checkExistOpenPage get page: $page, additional: $additional, browser: $browser")
                        // A stored URI without "content" is discarded and the flag reset, so it is
                        // not replayed again.
                        if (page != null) {
                            val params: MutableMap<String, String> = mutableMapOf("content" to page)
                            additional?.let {
                                addAdditionalParams(it, params)
                            }
                            // The flag stays set here; tryToOpen, reached through the device-ID
                            // callback in openHub, resets it.
                            openHub(MRGSMyGamesHubPage.customPage(params), currentUser, currentToken, browser = browser)
                        } else {
                            isExistPageOpen.set(false)
                            sharedPreferences.edit()?.let {
                                it.remove("openHubUri")
                                it.apply()
                            }
                        }
                    }
                }
            }
        } catch (err: NullPointerException) {
            isExistPageOpen.set(false)
            MRGSLog.d("MyGamesKt#checkExistOpenPage can't get page: $err")
        }
    }

    fun hasPendingOpenPage() = getPendingOpenHubUri() != null

    /**
     * Reports true when any returned subscription status belongs to the email network, passing the
     * CRM error through.
     */
    fun isSubscribed(callback: BiConsumer<Boolean, MRGSError?>) = MRGSCRM.getInstance().isSubscribed { it, err ->
        callback.accept(it!!.any { status ->
            status.network == MRGSCRMNetwork.MY_GAMES_EMAIL
        }, err)
    }

    /**
     * Open MyGames HUB activity
     *
     * @param page - view page which will provide in activity
     * @param user - MyGamesUser to pas user to the Hub
     * @param accessToken - MyGamesAccessToken to pas access token to the Hub
     * @param browser - browser to open
     */
    @JvmOverloads
    fun openHub(page: MRGSMyGamesHubPage?, user: MRGSUser?, accessToken: MRGSAccessToken?, placement: String? = null, browser: String? = null) {
        // The case-insensitive TreeMap gives a stable, sorted key order for the string the hash is
        // computed over. A key that differs only in case replaces the earlier entry.
        val params = TreeMap<String, CharSequence>(String.CASE_INSENSITIVE_ORDER)
        params["t"] = MRGS.timeUnix().toString()
        params["platform"] = "Android"
        // An optional system property adds a cookie parameter only when it is set and non-empty.
        System.getProperty("mrgs.mygames.operdev").let {
            if (it.isNullOrEmpty().not()) {
                params["cookie"] = it!!
            }
        }
        val instance = MRGSApplication.getInstance()
        params["appId"] = instance.appId
        instance.applicationVersion?.takeIf { it.isNotEmpty() }
            ?.let { params["appVersion"] = it }
        instance.applicationBuild?.takeIf { it.isNotEmpty() }
            ?.let { params["appBuild"] = it }
        val users = MRGSUsers.getInstance()
        users.currentUserId?.takeIf { it.isNotEmpty() }
            ?.let { params["userId"] = it }
        users.nickname?.takeIf { it.isNotEmpty() }
            ?.let { params["nickname"] = it }
        val device = MRGSDevice.getInstance()
        device.country?.takeIf { it.isNotEmpty() }
            ?.let { params["country"] = it }
        device.language?.takeIf { it.isNotEmpty() }
            ?.let { params["language"] = it }
        DeviceUtils.getAppsFlyerId()?.takeIf { it.isNotEmpty() }?.let {
            params["appsflyerId"] = it
        }

        // Page parameters with a non-empty key and value are joined as key=value with '&' and then
        // encoded as one "path" value, so they don't split the outer query. For example,
        // {content=x, a=1} becomes "content=x&a=1", then "content%3Dx%26a%3D1".
        page?.let {
            var loc = ""
            it.params.forEach { entry ->
                if ((entry.key as String).isNotEmpty() && entry.value.toString().isNotEmpty()) {
                    if (loc.isNotEmpty()) loc += "&"
                    loc += "${entry.key}=${entry.value}"
                }
            }
            if (loc.isNotEmpty()) params["path"] = Uri.encode(loc)
        }
        if (placement.isNullOrEmpty().not()) {
            params["placement"] = MRGSURLEncoder.encodeUTF8(placement)
        }
        user?.let {
            it.userId?.takeIf { userId -> userId.isNotEmpty() }
                ?.let { userId -> params["mygamesUserId"] = userId }
        }
        // An expired token is left out rather than sent.
        if (accessToken != null && !AuthUtils.isExpired(accessToken)) {
            params["mygamesAccessToken"] = accessToken.accessToken
        }
        DeviceUtils.getGPStoreCountryCode()?.takeIf { it.isNotEmpty() }
            ?.let {
                params["storeCountryCode"] = it
            }

        val hostForFrontend = settings.host
        // A host given as a URL is reduced to its host part. If parsing throws or the host is
        // null, the `!!` exception is swallowed and the raw setting is sent.
        hostForFrontend?.takeIf { it.isNotEmpty() }?.let {
            var host = hostForFrontend
            try {
                host = Uri.parse(host).host!!
            } catch (ignored: Exception) {
            }
            params["host"] = host
        }

        // The remaining steps run in the device-ID callback, so the URL is only built and opened
        // once the ID is delivered.
        device.getOpenUDID { deviceId ->
            params["deviceId"] = deviceId
            var paramString = ""
            // Values other than path and placement are joined without encoding, in the map's key
            // order.
            for ((key, value) in params) {
                if (paramString.isNotEmpty()) {
                    paramString += "&"
                }
                paramString += "$key=$value"
            }
            // Sign the query with the server key and the application secret
            val password = MRGSDefine.show_encript_string(MRGSDefine.SERVER_ENCRYPT)
            val secret = MRGSApplication.getInstance().appSecret
            // The hash covers the joined parameters, then the password and the app secret, each
            // separated by '&'. It is appended last, so it is not part of its own input.
            val hash = MRGS.md5("$paramString&$password&$secret")
            paramString += "&hash=$hash"
            val host = (MRGService.getInstance() as MRGServiceImpl).host
            tryToOpen("${host.mrgsHost}pub/mygamesHub.php?$paramString", browser)
        }
    }
    //endregion

    //region SessionTokenManager
    fun restoreAndRunSessionTokenChecking() {
        // Both checking calls return at once; the manager's suspend work runs on the background
        // scope.
        coroutineScope.launch {
            sessionTokenManager.restoreAndRunSessionTokenChecking()
        }
    }

    fun runSessionTokenChecking() {
        coroutineScope.launch {
            sessionTokenManager.runSessionTokenChecking()
        }
    }

    /**
     * setSessionToken and stopSessionTokenChecking run directly on the caller's thread, not on the
     * scope.
     */
    fun setSessionToken(sessionToken: String?) =
        sessionTokenManager.setSessionToken(sessionToken)

    fun stopSessionTokenChecking() =
        sessionTokenManager.stopSessionTokenChecking()
    //endregion

    //region E-mail
    fun subscribe(activity: Activity, email: String? = null, listener: ((MRGSError) -> Unit)?) = MRGSCRM.getInstance().subscribe(activity, MRGSCRM.SubscribeParams.newBuilder(MRGSCRMNetwork.MY_GAMES_EMAIL).setEmail(email).build()) {
        // The listener is called only when the CRM callback delivers a non-null error, so success
        // produces no call.
        listener?.let { listener ->
            it?.let { listener.invoke(it) }
        }
    }
    //endregion
}
