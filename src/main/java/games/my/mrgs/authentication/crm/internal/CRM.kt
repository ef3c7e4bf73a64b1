/*
 * Builds and opens subscription links for the Telegram and MY_GAMES_EMAIL networks, queries
 * existing subscriptions, and reports new ones to a listener. Each public call launches a
 * coroutine on the Default dispatcher, resolves the user id, and gets a SubscriptionUrlResult from
 * fetchSubscriptionUrl, either built locally or requested from crmApi. It then switches to Main to
 * open the link or hand back the URL, and registers a watch with the shared watcher. The email
 * flow depends on attachEmailSupport having stored settings and callbacks beforehand, since while
 * those are null no local URL is built and the session-token hooks do nothing. Every failure is
 * turned into an MRGSError by toError and delivered on Main.
 */
package games.my.mrgs.authentication.crm.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.crm.MRGSCRM
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.authentication.crm.internal.api.CrmServerApi
import games.my.mrgs.authentication.crm.internal.api.CrmServerApiImpl
import games.my.mrgs.authentication.crm.internal.api.SocialDeepLinkRequest
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.internal.AuthUtils
import games.my.mrgs.authentication.internal.utils.isWebViewAvailable
import games.my.mrgs.authentication.mygames.internal.OnSubscribeCallback
import games.my.mrgs.authentication.mygames.internal.ui.subscription.MyGamesSubscriptionActivity
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.internal.utils.getDeviceId
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the callbacks that attachEmailSupport and setOnSubscribedListener install, and all state
 * that the public calls share.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CRM(private val projectId: String) : MRGSCRM() {

    /**
     * expiresAt is 0 for a locally built email URL. When subscribed is true, startCrmWatch
     * registers no watch.
     */
    private class SubscriptionUrlResult(
        val url: String,
        val userId: String,
        val sessionToken: String?,
        val expiresAt: Long,
        val subscribed: Boolean,
    )

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Work runs on Default and
     * results are switched to Main before any callback is invoked.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSCRM"))

    /**
     * Volatile because it is written on the caller's thread and read when the watcher reports from
     * a coroutine.
     */
    @Volatile
    private var listener: OnSubscribedListener? = null

    /**
     * Stays null until attachEmailSupport runs. While it is null, buildLocalEmailSubscriptionUrl
     * returns null and the email flow always asks the server for a deep link.
     */
    @Volatile
    private var emailSettings: MRGSMyGamesAuthParams? = null

    /**
     * Read on each request, so an expired or empty token is dropped at that moment rather than
     * when it is stored.
     */
    @Volatile
    private var accessTokenProvider: (() -> MRGSAccessToken?)? = null

    /**
     * Supplies the authenticated user id that is sent as authUserId. An empty id is treated as
     * absent.
     */
    @Volatile
    private var currentUserProvider: (() -> MRGSUser?)? = null

    /**
     * Receives the email session token once the user continues, or right away from
     * requestSubscriptionUrl.
     */
    @Volatile
    private var onEmailSessionToken: ((String) -> Unit)? = null

    @Volatile
    private var onStartEmailSessionCheck: (() -> Unit)? = null

    /**
     * Created on first use, inside a coroutine, from the host of the running service instance.
     */
    private val crmApi: CrmServerApi by lazy {
        val implSdk = MRGService.getInstance() as MRGServiceImpl
        CrmServerApiImpl(projectId = projectId, host = implSdk.host)
    }


    /**
     * Replaces all email hooks at once. Calls made before this use no local URL and invoke no
     * token or session-check callbacks.
     */
    fun attachEmailSupport(
        settings: MRGSMyGamesAuthParams,
        accessTokenProvider: () -> MRGSAccessToken?,
        currentUserProvider: () -> MRGSUser?,
        onSessionToken: (String) -> Unit,
        onStartSessionCheck: () -> Unit,
    ) {
        emailSettings = settings
        this.accessTokenProvider = accessTokenProvider
        this.currentUserProvider = currentUserProvider
        this.onEmailSessionToken = onSessionToken
        this.onStartEmailSessionCheck = onStartSessionCheck
    }

    // Watches pending subscriptions and reports them to the listener on the UI thread.
    private val watcher: SubscriptionWatcher by lazy {
        // The language and auth-user suppliers are lambdas, so they are evaluated on each use. The
        // listener is read only when a report arrives, so with no listener set the report is
        // dropped.
        SubscriptionWatcher(crmApi, { MRGSDevice.getInstance().language }, {
            currentUserProvider?.invoke()?.getUserId()?.takeIf { it.isNotEmpty() }
        }) { subscriptions ->
            listener?.let { uiListener ->
                ThreadUtils.runOnUiThread {
                    uiListener.onSubscribed(subscriptions)
                }
            }
        }
    }

    /**
     * Returns at once, because restoring and running the watcher happen on the coroutine scope.
     */
    fun restoreAndRunChecking() {
        coroutineScope.launch {
            watcher.restoreAndRun()
        }
    }

    override fun setOnSubscribedListener(listener: OnSubscribedListener?) {
        MRGSLog.function()
        this.listener = listener
    }

    /**
     * A null userId makes resolveUserId fall back to the current MRGSUsers user.
     */
    override fun isSubscribed(callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>) {
        isSubscribed(null, callback)
    }

    override fun isSubscribed(userId: String?, callback: BiConsumer<List<MRGSCRMSubscription>, MRGSError?>) {
        coroutineScope.launch {
            try {
                // Throws IllegalStateException carrying ERROR_USER_ID_REQUIRED, which toError
                // recognises.
                val resolvedUserId = checkNotNull(resolveUserId(userId)) { ERROR_USER_ID_REQUIRED }
                val authUserId = currentUserProvider?.invoke()?.getUserId()?.takeIf { it.isNotEmpty() }
                val lang = MRGSDevice.getInstance().language
                val subscriptions = crmApi.getSubscriptions(resolvedUserId, lang, authUserId)
                withContext(Dispatchers.Main) {
                    // Only entries with subscribedAt above 0 are reported. An entry returned with
                    // subscribedAt 0 is treated as not subscribed and left out.
                    callback.accept(
                        subscriptions
                            .filter { it.subscribedAt > 0L }
                            .map {
                                Subscription(
                                    network = it.network,
                                    subscribedAt = it.subscribedAt,
                                )
                            },
                        null
                    )
                }
            } catch (e: Exception) {
                MRGSLog.error("MRGSCRM#isSubscribed failed, cause: ", e)
                withContext(Dispatchers.Main) {
                    // On any failure the callback gets an empty list together with the error,
                    // never a partial result.
                    callback.accept(emptyList(), e.toError())
                }
            }
        }
    }

    override fun subscribe(activity: Activity, params: SubscribeParams) {
        subscribe(activity, params, null)
    }

    /**
     * Fetches the link in the background, then opens it on Main. A null consumer means errors are
     * only logged.
     */
    override fun subscribe(activity: Activity, params: SubscribeParams, consumer: Consumer<MRGSError?>?) {
        coroutineScope.launch {
            try {
                val result = fetchSubscriptionUrl(
                    network = params.network,
                    userId = params.userId,
                    email = params.email,
                )
                withContext(Dispatchers.Main) {
                    openSubscription(
                        activity = activity,
                        network = params.network,
                        result = result,
                        callback = consumer,
                    )
                }
            } catch (e: Exception) {
                MRGSLog.error("MRGSCRM#subscribe failed, cause: ", e)
                withContext(Dispatchers.Main) {
                    consumer?.accept(e.toError())
                }
            }
        }
    }

    /**
     * Used when the caller opens the URL itself, so the email token, session check and watch all
     * start before the URL is returned instead of waiting for UI events.
     */
    override fun requestSubscriptionUrl(
        params: SubscriptionUrlParams,
        callback: BiConsumer<String?, MRGSError?>,
    ) {
        coroutineScope.launch {
            try {
                val result = fetchSubscriptionUrl(
                    network = params.network,
                    userId = params.userId,
                    email = params.email,
                )
                startEmailSessionToken(network = params.network, result = result)
                startEmailSessionCheck(network = params.network)
                startCrmWatch(network = params.network, result = result)
                withContext(Dispatchers.Main) {
                    callback.accept(result.url, null)
                }
            } catch (e: Exception) {
                MRGSLog.error("MRGSCRM#requestSubscriptionUrl failed, cause: ", e)
                withContext(Dispatchers.Main) {
                    callback.accept(null, e.toError())
                }
            }
        }
    }

    /**
     * Resolves the user before branching, so both networks fail the same way when no user id is
     * available.
     */
    private suspend fun fetchSubscriptionUrl(
        network: MRGSCRMNetwork,
        userId: String?,
        email: String?,
    ): SubscriptionUrlResult {
        val resolvedUserId = checkNotNull(resolveUserId(userId)) { ERROR_USER_ID_REQUIRED }
        val authUserId = currentUserProvider?.invoke()?.getUserId()?.takeIf { it.isNotEmpty() }
        return when (network) {
            MRGSCRMNetwork.TELEGRAM -> {
                val request = SocialDeepLinkRequest(
                    network = MRGSCRMNetwork.TELEGRAM,
                    userId = resolvedUserId,
                    lang = MRGSDevice.getInstance().language,
                    authUserId = authUserId,
                )
                fetchSocialDeepLink(request)
            }

            MRGSCRMNetwork.MY_GAMES_EMAIL -> {
                // Created before choosing between the local and server paths, so whichever URL is
                // used carries the same token.
                val sessionToken = newSessionToken(resolvedUserId)
                // When the local URL can be built, it is returned early with expiresAt 0 and
                // subscribed false, so a watch is always registered for it.
                buildLocalEmailSubscriptionUrl(
                    ingameId = resolvedUserId,
                    email = email,
                    sessionToken = sessionToken,
                )?.let {
                    return SubscriptionUrlResult(
                        url = it,
                        userId = resolvedUserId,
                        sessionToken = sessionToken,
                        expiresAt = 0L,
                        subscribed = false,
                    )
                }
                // Fallback path, taken when email settings or their client id are missing.
                val request = emailSocialDeepLinkRequest(
                    userId = resolvedUserId,
                    email = email,
                    sessionToken = sessionToken,
                    authUserId = authUserId,
                )
                fetchSocialDeepLink(request)
            }
        }
    }

    /**
     * Copies the user id and session token from the request, so the later watch and token hooks
     * use the values that were sent.
     */
    private suspend fun fetchSocialDeepLink(request: SocialDeepLinkRequest): SubscriptionUrlResult {
        val deepLink = crmApi.createSocialDeepLink(request)
        return SubscriptionUrlResult(
            url = deepLink.url,
            userId = request.userId,
            sessionToken = request.sessionToken,
            expiresAt = deepLink.expiresAt,
            subscribed = deepLink.subscribed,
        )
    }

    /**
     * Token format is deviceId-uuid-userId, or uuid-userId when there is no device id. For
     * example, device "d1" and user "42" give "d1-<random uuid>-42".
     */
    private suspend fun newSessionToken(userId: String): String {
        val sessionToken = StringBuilder()
        val deviceId = MRGSDevice.getInstance().getDeviceId()
        if (!deviceId.isNullOrEmpty()) {
            sessionToken.append(deviceId).append("-")
        }
        sessionToken.append(UUID.randomUUID().toString()).append("-").append(userId)
        return sessionToken.toString()
    }

    /**
     * Runs on Main, as called from the withContext block in subscribe.
     */
    private fun openSubscription(
        activity: Activity,
        network: MRGSCRMNetwork,
        result: SubscriptionUrlResult,
        callback: Consumer<MRGSError?>?,
    ) {
        when (network) {
            MRGSCRMNetwork.TELEGRAM -> {
                try {
                    // If no app handles the link, startActivity throws before startCrmWatch runs,
                    // so no watch is registered and the catch reports an API error.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(result.url)))
                    startCrmWatch(network = network, result = result)
                    callback?.accept(null)
                } catch (e: Exception) {
                    MRGSLog.error("MRGSCRM couldn't open subscription url, cause: ", e)
                    callback?.accept(AuthErrors.apiError(e.message))
                }
            }

            MRGSCRMNetwork.MY_GAMES_EMAIL -> {
                // The email page needs a WebView. Without one, the error is reported and no
                // activity is started.
                if (!isWebViewAvailable(activity)) {
                    callback?.accept(AuthErrors.apiError("WebView is not available."))
                    return
                }

                MyGamesSubscriptionActivity.start(
                    activity = activity,
                    url = result.url,
                    callback = object : MyGamesSubscriptionActivity.OnSubscriptionEvent {
                        // The session check starts only after Continue has handed out the session
                        // token.
                        var wasContinuePressed = false

                        override fun onContinuePressed() {
                            wasContinuePressed = true
                            startEmailSessionToken(network = network, result = result)
                            startCrmWatch(network = network, result = result)
                        }

                        // An OnSubscribeCallback gets a USER_CANCELED error on any plain close.
                        // Other consumers get null, meaning success.
                        override fun onClosed() {
                            if (wasContinuePressed) {
                                startEmailSessionCheck(network = network)
                            }
                            when (callback) {
                                is OnSubscribeCallback -> {
                                    callback.accept(
                                        MRGSError(MRGSAuthenticationError.USER_CANCELED.code, "User close window.")
                                    )
                                }

                                else -> {
                                    callback?.accept(null)
                                }
                            }
                        }

                        // Closing by the user always reports a cancel error, even after Continue,
                        // although the session check still starts in that case.
                        override fun onClosedByUser() {
                            if (wasContinuePressed) {
                                startEmailSessionCheck(network = network)
                            }
                            callback?.accept(AuthErrors.canceled())
                        }
                    }
                )
            }
        }
    }

    /**
     * An already-subscribed result needs no watching. Otherwise the watch is added before run is
     * launched, so the run includes it.
     */
    private fun startCrmWatch(network: MRGSCRMNetwork, result: SubscriptionUrlResult) {
        if (result.subscribed) {
            return
        }
        watcher.addWatch(network, result.userId, result.expiresAt)
        coroutineScope.launch {
            watcher.run()
        }
    }

    /**
     * Only the email network carries a session token. Telegram results are ignored here.
     */
    private fun startEmailSessionToken(network: MRGSCRMNetwork, result: SubscriptionUrlResult) {
        if (network == MRGSCRMNetwork.MY_GAMES_EMAIL) {
            val sessionToken = result.sessionToken
            if (sessionToken != null) {
                onEmailSessionToken?.invoke(sessionToken)
            }
        }
    }

    private fun startEmailSessionCheck(network: MRGSCRMNetwork) {
        if (network == MRGSCRMNetwork.MY_GAMES_EMAIL) {
            onStartEmailSessionCheck?.invoke()
        }
    }

    /**
     * An IllegalStateException with the user-id message gets that exact text. Any other exception
     * passes its own message, which may be null.
     */
    private fun Exception.toError(): MRGSError = when {
        this is IllegalStateException && message == ERROR_USER_ID_REQUIRED -> {
            AuthErrors.apiError(ERROR_USER_ID_REQUIRED)!!
        }

        else -> AuthErrors.apiError(message)!!
    }

    private fun buildLocalEmailSubscriptionUrl(
        ingameId: String,
        email: String?,
        sessionToken: String,
    ): String? {
        val settings = emailSettings ?: return null
        // A missing or empty client id returns null, which sends the flow to the server deep-link
        // path.
        val clientId = settings.getClientId().takeIf { !it.isNullOrEmpty() } ?: return null
        val builder = Uri.parse("https://${resolveAuthHost(settings)}").buildUpon()
            .path("/subscription/")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("ingame_id", ingameId)
            .appendQueryParameter("lang", emailLocale())
            .appendQueryParameter("country", MRGSDevice.getInstance().country)
            .appendQueryParameter("language", MRGSDevice.getInstance().language)
            .appendQueryParameter("platform", "Android")
            .appendQueryParameter("session_token", sessionToken)
        // An empty email is left out of the URL.
        if (!email.isNullOrEmpty()) {
            builder.appendQueryParameter("email", email)
        }
        // The access token is added only when it is present, not expired and non-empty.
        accessTokenProvider?.invoke()
            ?.takeIf { !AuthUtils.isExpired(it) }
            ?.accessToken
            ?.takeIf { it.isNotEmpty() }
            ?.let { accessToken ->
                builder.appendQueryParameter("access_token", accessToken)
            }
        return builder.build().toString()
    }

    /**
     * Unlike the local URL, this request passes the raw settings host, or null when it is empty,
     * rather than the resolved account host.
     */
    private fun emailSocialDeepLinkRequest(
        userId: String,
        email: String?,
        sessionToken: String,
        authUserId: String?,
    ): SocialDeepLinkRequest {
        val device = MRGSDevice.getInstance()
        val accessToken = accessTokenProvider?.invoke()
        val settings = emailSettings
        return SocialDeepLinkRequest(
            network = MRGSCRMNetwork.MY_GAMES_EMAIL,
            userId = userId,
            lang = device.language,
            email = email?.takeIf { it.isNotEmpty() },
            accessToken = accessToken
                ?.takeIf { !AuthUtils.isExpired(it) }
                ?.accessToken,
            country = device.country,
            language = device.language,
            platform = "Android",
            sessionToken = sessionToken,
            host = settings?.getHost()?.takeIf { it.isNotEmpty() },
            authUserId = authUserId,
        )
    }

    private fun resolveAuthHost(settings: MRGSMyGamesAuthParams): String {
        val hostValue = settings.getHost()
        if (!hostValue.isNullOrEmpty() && (hostValue.startsWith("http://") || hostValue.startsWith("https://"))) {
            return Uri.parse(hostValue).host!!
        }
        val host = if (!hostValue.isNullOrEmpty()) "account.$hostValue" else "account.my.games"
        if (settings.isDevEnvironment) {
            return host.replace("account.", "account.dev-")
        }
        return host
    }

    /**
     * "en" or an empty language gives "en_US". "de" gives "de_DE". The suffix is uppercased with
     * the default locale.
     */
    private fun emailLocale(): String {
        val language = MRGSDevice.getInstance().language.takeIf { it.isNotEmpty() } ?: "en"
        if (language == "en") {
            return "en_US"
        }
        return "${language}_${language.uppercase(Locale.getDefault())}"
    }

    /**
     * A non-empty explicit id wins over the current user. An empty current id counts as none, so
     * the result is null.
     */
    private fun resolveUserId(userId: String?): String? {
        userId?.takeIf { it.isNotEmpty() }?.let { return it }
        return MRGSUsers.getInstance().currentUserId?.takeIf { it.isNotEmpty() }
    }

    private companion object {
        /**
         * Serves both as the error text and as the marker that toError matches on.
         */
        const val ERROR_USER_ID_REQUIRED = "userId is required."
    }
}
