package applovin.adapter

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** What the AppLovin networks share: their settings handed to the AppLovin SDK, and its start. */
object MediationHelper {
    /** Hands the params' Additional Consent to the SDK (`AcConsentHelper`). */
    fun configure(parameters: Map<String, Any?>, context: Context, tag: String) {
        AcConsentHelper.applyAcConsent(parameters, context, tag)
    }

    /** InvalidConfiguration when the params give no SDK key (`app_key`). */
    fun validateSettings(settings: Map<String, Any?>): Either<AdapterLoadError, Unit> =
        if ((settings["app_key"] as? String).isNullOrBlank()) AdapterLoadError.InvalidConfiguration.error() else Unit.success()

    /** Starts the SDK with the configuration's key, once, and waits for its answer. */
    suspend fun awaitInitialization(context: Context, configuration: MediationConfig) {
        val sdk = AppLovinSdk.getInstance(context)
        if (sdk.isInitialized) return
        suspendCancellableCoroutine { continuation ->
            sdk.initialize(configuration.sdkKey) { if (continuation.isActive) continuation.resume(Unit) }
        }
    }

    fun checkInitialized(configuration: MediationConfig, context: Context): Either<AdapterLoadError, Boolean> =
        AppLovinSdk.getInstance(context).isInitialized.success()
}
