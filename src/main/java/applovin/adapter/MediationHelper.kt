package applovin.adapter

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** What the AppLovin networks share: their settings handed to the AppLovin SDK, and its start. */
object MediationHelper {
    /** Test mode, as the last parsed start settings say. */
    @Volatile
    private var debugMode = false

    /** Hands the params' user id, verbose flag and Additional Consent (`AcConsentHelper`) to the SDK. */
    fun configure(parameters: Map<String, Any?>, context: Context, tag: String) {
        CaldeDexLogger.debug(tag) { "configure: $parameters" }
        AcConsentHelper.applyAcConsent(parameters, context, tag)
        val settings = AppLovinSdk.getInstance(context).settings
        (parameters["adapter_user_id"] as? String)?.let { settings.setUserIdentifier(it) }
        settings.setVerboseLogging(parameters["verbose"] == true || parameters["verbose"] == "true")
    }

    /** InvalidConfiguration when the params give no SDK key (`app_key`). */
    fun validateSettings(settings: Map<String, Any?>): Either<AdapterLoadError, Unit> =
        if ((settings["app_key"] as? String).isNullOrBlank()) AdapterLoadError.InvalidConfiguration.error() else Unit.success()

    fun isDebugMode(): Boolean = debugMode

    fun setUserId(context: Context, userId: String) = AppLovinSdk.getInstance(context).settings.setUserIdentifier(userId)

    /** Hands the app's event, with its properties as text, to the SDK's event service. */
    fun trackAppEvent(event: AppEvent, context: Context) = AppLovinSdk.getInstance(context).eventService
        .trackEvent(event.name, event.properties?.all.orEmpty().mapValues { it.value.toString() })

    /** Starts the SDK with the configuration's key, once, and waits for its answer. */
    suspend fun awaitInitialization(context: Context, configuration: MediationConfig) {
        debugMode = configuration.testMode
        val sdk = AppLovinSdk.getInstance(context)
        if (sdk.isInitialized) return
        suspendCancellableCoroutine { continuation ->
            sdk.initialize(configuration.sdkKey) { if (continuation.isActive) continuation.resume(Unit) }
        }
    }

    fun checkInitialized(configuration: MediationConfig, context: Context): Either<AdapterLoadError, Boolean> {
        debugMode = configuration.testMode
        return AppLovinSdk.getInstance(context).isInitialized.success()
    }
}
