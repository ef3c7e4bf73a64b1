/*
 * Wraps the Didomi consent SDK singleton and adds two optional guards around its initialization.
 * `setup` stores the application and parameters, then `setupInternal` starts an init timeout and a
 * country check as coroutines before calling `didomi.initialize`. Whichever outcome comes first
 * decides the result. A Didomi ready event cancels both jobs. A timeout, or a country check that
 * says not to initialize, cancels the other job and reports a skipped initialization to
 * `consentManager` and to the public listener on the UI thread. Consent queries delegate to Didomi
 * with fallback values on exceptions, and UI calls route plain activities through proxy
 * activities.
 */
package games.my.mrgs.didomi.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentActivity
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.didomi.MRGSDidomi
import games.my.mrgs.didomi.MRGSDidomiListener
import games.my.mrgs.didomi.internal.api.Api
import games.my.mrgs.didomi.internal.ui.ProxyNoticeActivity
import games.my.mrgs.didomi.internal.ui.ProxyPreferenceActivity
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.utils.MRGSThreadUtil
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ReadyEvent
import io.didomi.sdk.functionalinterfaces.DidomiEventListener
import io.didomi.sdk.models.CurrentUserStatus
import io.didomi.sdk.models.UserStatus
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val TAG = "MRGSDidomi"

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MRGSDidomiImpl : MRGSDidomi() {

    /**
     * `SupervisorJob` keeps one failing child, such as the country check, from cancelling the
     * scope and the timeout job. `Dispatchers.Default` keeps the delay and the API call off the
     * main thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSDidomi"))
    private val didomi: Didomi = Didomi.getInstance()
    /**
     * The cast requires the service singleton to be `MRGServiceImpl`; any other type makes
     * construction throw `ClassCastException`.
     */
    private val api = Api((MRGService.getInstance() as MRGServiceImpl).host)
    /**
     * Passes `onReInitialize` as the callback, which reruns `setupInternal` with the context and
     * params saved by `setup`.
     */
    private val autoReInitializer: AutoReInitializer = AutoReInitializer(didomi, this::onReInitialize)
    private val consentManager: ConsentManager = ConsentManager(didomi)
    private val eventLogger: EventLogger = EventLogger(didomi)

    /**
     * Non-null only while a country check is running; `checkCountry` also uses it as the guard
     * against starting a second check.
     */
    private var checkCountryJob: Job? = null
    private var initializeParams: DidomiInitializeParameters? = null
    private var applicationContext: Application? = null
    /**
     * The setter unregisters the previous adapter before registering the new one, so at most one
     * public listener adapter is attached to Didomi at a time.
     */
    private var onDidomiListener: ThirdPartyLibraryInitializerAdapter? = null
        set(value) {
            field?.let { didomi.removeEventListener(it) }
            field = value?.apply { didomi.addEventListener(this) }
        }

    /**
     * Read only when `setupInternal` runs, so it must be set before `setup` to take effect.
     */
    private var checkCountryBeforeInit = false
    /**
     * Value in seconds; zero or a negative value disables the timeout in `runInitTimeout`.
     */
    private var initTimeout = 0
    private var initTimeoutJob: Job? = null

    init {
        // Cancels the pending init timeout and country check once Didomi becomes ready.
        didomi.addEventListener(object : EventListener() {
            // Makes the cancellation below run only for the first ready event this listener
            // receives; later ready events are ignored.
            val isReadyCalled = AtomicBoolean(false)

            override fun ready(event: ReadyEvent) {
                if (isReadyCalled.compareAndSet(false, true)) {
                    // Locks the same monitor used by `checkCountry` and `runInitTimeout`, so a job
                    // cannot be started between the ready event and this cleanup.
                    synchronized(this@MRGSDidomiImpl) {
                        initTimeoutJob?.let {
                            it.cancel()
                            Log.d(TAG, "Init timeout canceled")
                            initTimeoutJob = null
                        }
                        checkCountryJob?.let {
                            it.cancel()
                            Log.d(TAG, "Country checking canceled")
                            checkCountryJob = null
                        }
                    }
                }
            }
        })
        didomi.addEventListener(autoReInitializer)
        didomi.addEventListener(eventLogger)
        didomi.addEventListener(consentManager)
        // This adapter is bound to `consentManager` and stays registered for the object's
        // lifetime, independent of the replaceable `onDidomiListener` adapter.
        didomi.addEventListener(ThirdPartyLibraryInitializerAdapter(didomi, consentManager))
    }

    private fun checkCountry(application: Application, params: DidomiInitializeParameters) {
        // Double-checked test: a cheap unlocked check, then the same test under the lock, so
        // concurrent setups start at most one country check.
        if (!didomi.isReady && checkCountryBeforeInit && checkCountryJob == null) {
            synchronized(this) {
                if (!didomi.isReady && checkCountryBeforeInit && checkCountryJob == null) {
                    Log.d(TAG, "Starting country checking")
                    checkCountryJob = coroutineScope.launch {
                        val shouldInitialize = api.shouldInitializeDidomi(application, params.apiKey)
                        // Drops the result if the ready listener or the timeout cancelled this job
                        // while the API call was in flight.
                        if (this.isActive) {
                            onCheckCountryResult(shouldInitialize)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the `Default` dispatcher. For example, with `shouldInitialize` true, the job field
     * is cleared and Didomi initialization simply continues. With false and Didomi not ready, the
     * timeout is cancelled and `NOT_TCF_COUNTRY` is reported.
     */
    private fun onCheckCountryResult(shouldInitialize: Boolean) {
        checkCountryJob = null
        if (shouldInitialize) {
            Log.d(TAG, "Couldn't stop Didomi init by country, cause: Didomi should be initialized.")
            return
        }
        // Checks readiness under the lock so the decision agrees with the ready listener, which
        // clears jobs under the same monitor.
        synchronized(this) {
            if (didomi.isReady) {
                Log.d(TAG, "Couldn't stop Didomi init by country, cause: Didomi is ready now.")
                return
            }
        }
        Log.d(TAG, "Check country trigger was reached.")
        initTimeoutJob?.let {
            it.cancel()
            initTimeoutJob = null
        }
        consentManager.onInitializationSkipped(MRGSDidomi.InitializationSkipReason.NOT_TCF_COUNTRY)
        // The public listener is always called on the UI thread, while `consentManager` is
        // notified on the calling background thread.
        ThreadUtils.runOnUiThread {
            onDidomiListener?.onInitializationSkipped(MRGSDidomi.InitializationSkipReason.NOT_TCF_COUNTRY)
        }
    }

    /**
     * Mirrors the country path for the timeout. The timeout coroutine calls it after the delay.
     */
    internal fun onInitTimeoutReached() {
        initTimeoutJob = null
        synchronized(this) {
            if (didomi.isReady) {
                Log.d(TAG, "Couldn't stop Didomi init by timeout, cause: Didomi is ready now.")
                return
            }
        }
        Log.d(TAG, "Init timeout trigger was reached.")
        // Cancels a pending country check so a later country result does not report a second skip
        // reason.
        checkCountryJob?.let {
            it.cancel()
            checkCountryJob = null
        }
        consentManager.onInitializationSkipped(MRGSDidomi.InitializationSkipReason.TIMEOUT)
        ThreadUtils.runOnUiThread {
            onDidomiListener?.onInitializationSkipped(MRGSDidomi.InitializationSkipReason.TIMEOUT)
        }
    }

    private fun runInitTimeout() {
        var timeout = initTimeout
        val job = initTimeoutJob
        // Same double-checked pattern as `checkCountry`; `initTimeout` is reread under the lock in
        // case a setter changed it.
        if (!didomi.isReady && timeout > 0 && job == null) {
            synchronized(this) {
                timeout = initTimeout
                val jobSync = initTimeoutJob
                if (!didomi.isReady && timeout > 0 && jobSync == null) {
                    Log.d(TAG, "Starting initialization timeout: $timeout")
                    initTimeoutJob = coroutineScope.launch {
                        // For example, `initTimeout = 5` gives a delay of 5000 ms before
                        // `onInitTimeoutReached` is called.
                        delay(TimeUnit.SECONDS.toMillis(timeout.toLong()))
                        onInitTimeoutReached()
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun addEventListener(listener: DidomiEventListener) {
        MRGSLog.function()
        didomi.addEventListener(listener)
    }

    /**
     * {@inheritDoc}
     */
    override fun enableFirebaseConsentSetting(enable: Boolean) {
        consentManager.enableFirebaseConsentSetting(enable)
    }

    /**
     * {@inheritDoc}
     */
    override fun getCurrentUserStatus(): CurrentUserStatus? {
        MRGSLog.function()
        try {
            return didomi.currentUserStatus
        } catch (e: Exception) {
            MRGSLog.d("MRGSDidomi#getCurrentUserStatus failed, cause: $e")
        }
        return null
    }

    /**
     * {@inheritDoc}
     */
    override fun getUserStatus(): UserStatus? {
        MRGSLog.function()
        try {
            return didomi.userStatus
        } catch (e: Exception) {
            MRGSLog.d("MRGSDidomi#getUserStatus failed, cause: $e")
        }
        return null
    }

    /**
     * {@inheritDoc}
     */
    override fun hasAcceptedAdvertising(): Boolean {
        MRGSLog.function()
        // When consent is not required, advertising counts as accepted.
        if (!isConsentRequired()) {
            return true
        }
        try {
            val purposes = didomi.userStatus.purposes
            return purposes.hasAcceptedPurpose("cookies")
        } catch (e: Exception) {
            MRGSLog.d("MRGSDidomi#hasAcceptedAdvertising failed, cause: $e")
        }
        return false
    }

    /**
     * {@inheritDoc}
     */
    override fun hasAcceptedAgreement(): Boolean {
        MRGSLog.function()
        return didomi.hasAcceptedAgreement()
    }

    /**
     * {@inheritDoc}
     */
    override fun hasAcceptedPersonalizedAdvertising(): Boolean {
        MRGSLog.function()
        if (!isConsentRequired()) {
            return true
        }
        try {
            val purposes = didomi.userStatus.purposes
            // Requires the advertising check plus both profiling purposes.
            // `hasAcceptedAdvertising` repeats the `isConsentRequired` test internally.
            return hasAcceptedAdvertising() &&
                    purposes.hasAcceptedPurpose("create_ads_profile") &&
                    purposes.hasAcceptedPurpose("select_personalized_ads")
        } catch (e: Exception) {
            MRGSLog.d("MRGSDidomi#hasAcceptedPersonalizedAdvertising failed, cause: $e")
        }
        return false
    }

    /**
     * {@inheritDoc}
     */
    override fun isConsentRequired(): Boolean {
        MRGSLog.function()
        try {
            return didomi.isConsentRequired
        } catch (e: Exception) {
            MRGSLog.d("MRGSDidomi#isConsentRequired failed, cause: $e")
        }
        // Because this returns false on failure, an exception here makes the
        // `hasAccepted*Advertising` methods return true.
        return false
    }

    @VisibleForTesting
    fun onReInitialize() {
        try {
            // If `setup` has not run yet, the `!!` operators throw, and the catch turns this into
            // a logged no-op.
            setupInternal(applicationContext!!, initializeParams!!)
        } catch (e: Exception) {
            MRGSLog.d("MRGSDidomi, re-initialization skipped, cause: ${e.message}")
        }
    }

    /**
     * Forwards the lifecycle start signal to the event logger.
     */
    fun onStart() {
        eventLogger.onStart()
    }

    /**
     * {@inheritDoc}
     */
    override fun removeEventListener(listener: DidomiEventListener) {
        MRGSLog.function()
        didomi.removeEventListener(listener)
    }

    /**
     * {@inheritDoc}
     */
    override fun reset() {
        didomi.reset()
    }

    /**
     * {@inheritDoc}
     */
    override fun setAutoReInitialize(enabled: Boolean) {
        MRGSLog.d("MRGSDidomi#setAutoReInitialize: $enabled")
        autoReInitializer.isAutoReInitializeEnabled = enabled
    }

    /**
     * {@inheritDoc}
     */
    override fun setCheckCountryBeforeInit(enable: Boolean) {
        Log.d(TAG, "#setCheckCountryBeforeInit: $enable")
        checkCountryBeforeInit = enable
    }

    /**
     * {@inheritDoc}
     */
    override fun setInitTimeout(timeoutInSeconds: Int) {
        Log.d(TAG, "#setInitTimeout: $timeoutInSeconds")
        initTimeout = timeoutInSeconds
    }

    /**
     * {@inheritDoc}
     */
    override fun setOnDidomiListener(listener: MRGSDidomiListener?) {
        MRGSLog.function()
        // Only wraps the listener here; the property setter handles registering with and
        // unregistering from Didomi.
        onDidomiListener = if (listener != null) {
            ThirdPartyLibraryInitializerAdapter(didomi, listener)
        } else {
            null
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun setup(context: Context, apiKey: String) {
        MRGSLog.function()
        // Rejects an empty key before any state is stored or any job is started.
        if (apiKey.isEmpty()) {
            throw IllegalArgumentException("Didomi apiKey cannot be null or empty.")
        }
        setup(context, DidomiInitializeParameters(apiKey))
    }

    @VisibleForTesting
    fun setupInternal(application: Application, params: DidomiInitializeParameters) {
        try {
            Log.d(TAG, "Starting initialization")
            // The timeout and the country check start before `initialize` so they run while Didomi
            // initializes. If Didomi is already ready, both are skipped.
            runInitTimeout()
            checkCountry(application, params)
            didomi.initialize(application, params)
        } catch (e: Exception) {
            Log.e(TAG, "Couldn't initialize Didomi cause: ${e.message}", e)
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun shouldUserStatusBeCollected(): Boolean {
        MRGSLog.function()
        try {
            return didomi.shouldUserStatusBeCollected()
        } catch (e: Exception) {
            MRGSLog.d("MRGSDidomi#shouldUserStatusBeCollected failed, cause: $e")
        }
        return false
    }

    override fun showNotice(activity: FragmentActivity) {
        MRGSLog.function()
        // `setupUI` is posted to the UI thread, and its failures are logged rather than thrown to
        // the caller.
        MRGSThreadUtil.runOnUiThread {
            try {
                didomi.setupUI(activity)
            } catch (ex: Exception) {
                MRGSLog.error("MRGSDidomi#showNotice failed, cause: ${ex.message}", ex)
            }
        }
    }

    override fun showNotice(activity: Activity) {
        MRGSLog.function()
        if (activity is FragmentActivity) {
            showNotice(activity)
        } else {
            // A plain `Activity` cannot host the SDK UI directly. This waits until Didomi is
            // ready, then opens the proxy notice activity only if the user status should be
            // collected.
            didomi.onSafeReady {
                if (didomi.shouldUserStatusBeCollected()) {
                    ProxyNoticeActivity.start(activity)
                }
            }
        }
    }

    override fun showPreferences(activity: FragmentActivity) {
        MRGSLog.function()
        showPreferences(activity, null)
    }

    /**
     * {@inheritDoc}
     */
    override fun showPreferences(activity: FragmentActivity, views: MRGSDidomi.Views?) {
        MRGSLog.function()
        // `onSafeReady` defers the call until Didomi is ready. The UI call is then posted to the
        // main thread, because the ready callback's thread is not assumed.
        didomi.onSafeReady {
            MRGSThreadUtil.runOnUiThread {
                try {
                    didomi.showPreferences(activity, views?.originalView)
                } catch (e: Exception) {
                    MRGSLog.error("MRGSDidomi#showPreferences failed, cause: ${e.message}", e)
                }
            }
        }
    }

    override fun showPreferences(activity: Activity) {
        MRGSLog.function()
        showPreferences(activity, null)
    }

    /**
     * {@inheritDoc}
     */
    override fun showPreferences(activity: Activity, views: MRGSDidomi.Views?) {
        MRGSLog.function()
        if (activity is FragmentActivity) {
            showPreferences(activity, views)
        } else {
            // A non-fragment activity opens the preference screen through the proxy activity once
            // Didomi is ready.
            didomi.onSafeReady { ProxyPreferenceActivity.start(activity, views?.originalView) }
        }
    }

    override fun setup(context: Context, params: DidomiInitializeParameters) {
        MRGSLog.function()
        // The application is captured only on the first call; later `setup` calls keep it and
        // replace only the params used for re-initialization. The cast requires the context's
        // application context to be an `Application`.
        if (applicationContext == null) {
            applicationContext = context.applicationContext as Application
        }
        initializeParams = params
        setupInternal(applicationContext!!, params)
    }
}
