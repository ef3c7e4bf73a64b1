/*
 * Runs one age-range request per call in a background coroutine and reports the outcome to a
 * callback on the main thread. When the remote-config behavior is BEFORE, it first checks
 * compliance, which needs the project id stored by setUp; otherwise it reads the latest compliance
 * info. Under a single timeout it tries the sandbox content provider and falls back to the
 * subclass's own platform request if the sandbox gives nothing. A success sets the global legal
 * status and logs an event. Any failure is mapped to an MRGSError and may be replaced by a SKIPPED
 * error when compliance info asks for errors to be suppressed.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.MRGSAgeGateConfig
import games.my.mrgs.age.gate.MRGSAgeGateErrors
import games.my.mrgs.age.gate.MRGSAgeGateRemoteConfigBehavior
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.age.gate.MRGSAgeRangeResponseErrors
import games.my.mrgs.age.gate.internal.exceptions.AgeRangeApiException
import games.my.mrgs.age.gate.internal.exceptions.ApiException
import games.my.mrgs.age.gate.internal.exceptions.MRGSAgeGateException
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.internal.ComplianceInfo
import games.my.mrgs.gdpr.internal.GDPR
import games.my.mrgs.internal.utils.requireNotEmpty
import games.my.mrgs.internal.utils.unwrapCancellationException
import games.my.mrgs.utils.optional.BiConsumer

import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Subclasses supply the coroutine name, the sandbox platform, the error domain for platform
 * failures and the real platform request.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
abstract class BaseAgeGate : MRGSAgeGate() {
    protected abstract val name: String
    protected abstract val platformSandbox: MRGSPlatform

    protected abstract suspend fun requestAgeRange(context: Context): MRGSAgeRangeResponse

    protected abstract val domain: String

    /**
     * The scope is lazy so the abstract name is read only after the subclass is built.
     * SupervisorJob keeps one failed request from cancelling the other requests in flight.
     */
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName(name)) }

    override fun setUp(context: Context, projectId: String, projectSecret: String) {
        // Falls back to the given context when it has no application context.
        val appContext = context.applicationContext ?: context
        projectId.requireNotEmpty { "projectId cannot be null or empty" }
        projectSecret.requireNotEmpty { "projectSecret cannot be null or empty" }

        // The stored project id is what the BEFORE compliance check later requires to be
        // non-empty.
        AgeGateProvider.setUp(appContext, projectId, projectSecret)
    }

    override val config: MRGSAgeGateConfig
        get() = AgeGateProvider.config

    /**
     * Returns at once. The callback later gets either a response with a null error or a null
     * response with an error, always inside a Main-dispatcher block.
     */
    override fun requestAgeRange(context: Context, callback: BiConsumer<MRGSAgeRangeResponse?, MRGSError?>) {
        Log.d("MRGService", "[$name] #requestAgeRange")
        scope.launch {
            try {
                AgeGateProvider.logEvent(context, Event.Requested())
                val isBefore = config.requestAgeRangeBehavior == MRGSAgeGateRemoteConfigBehavior.BEFORE
                val complianceInfo = requestComplianceInfo(context, isBefore)
                // Throwing here sends the skip into the MRGSAgeGateException branch below, so it
                // carries the MRGS domain and is never suppressed later.
                if (complianceInfo?.skipAgeGate == true) {
                    throw MRGSAgeGateException(
                        MRGSAgeGateErrors.SKIPPED.code,
                        "requestAgeRange was skipped by compliance info"
                    )
                }
                // For example, 10 seconds becomes 10000 ms. Zero or a negative value becomes
                // Long.MAX_VALUE, which means no real limit.
                val timeoutMs = if (config.requestAgeRangeTimeoutSeconds > 0) {
                    TimeUnit.SECONDS.toMillis(config.requestAgeRangeTimeoutSeconds)
                } else {
                    Long.MAX_VALUE
                }

                val result = requestAgeRangeWithTimeout(context, timeoutMs)

                Log.d("MRGService", "[$name]#requestAgeRange response: $result")
                val legalStatus = result.getAgeLegalStatus()
                // The global legal status is set before the callback, so code run from the
                // callback already sees it.
                MRGS.setAgeGateLegalStatus(legalStatus)
                AgeGateProvider.logEvent(context, toEventBy(result.userLegalStatus))

                withContext(Dispatchers.Main) {
                    callback.accept(result, null)
                }
            } catch (error: Throwable) {
                Log.d("MRGService", "[$name]#requestAgeRange failed: ${error.message}", error)

                val unknown = "unknown error"
                // Every branch logs an error event with the same domain, code and text, but the
                // returned error does not always match the logged one. The ApiException and
                // fallback branches return UNKNOWN as the code.
                val result = when (error) {
                    is AgeRangeApiException -> {
                        val errorDomain = domain
                        val errorCode = error.code
                        val errorText = "[AgeRangeApiException] ${error.message ?: unknown}"
                        AgeGateProvider.logEvent(context, Event.Error(errorDomain, errorCode, errorText))
                        MRGSError(errorDomain, errorCode, errorText)
                    }

                    is ApiException -> {
                        val errorDomain = domain
                        val errorCode = error.code
                        val errorText = "[ApiException] ${errorCode}, ${error.message ?: unknown}"
                        AgeGateProvider.logEvent(context, Event.Error(errorDomain, errorCode, errorText))
                        MRGSError(
                            errorDomain,
                            MRGSAgeRangeResponseErrors.UNKNOWN.code,
                            errorText
                        )
                    }

                    is MRGSAgeGateException -> {
                        val errorDomain = MRGSError.MRGS_DOMAIN
                        val errorCode = error.code
                        val errorText = error.message ?: unknown
                        AgeGateProvider.logEvent(context, Event.Error(errorDomain, errorCode, errorText))
                        MRGSError(errorCode, errorText)
                    }

                    is TimeoutCancellationException -> {
                        val errorDomain = MRGSError.MRGS_DOMAIN
                        val errorCode = MRGSAgeGateErrors.TIMEOUT_ERROR.code
                        val errorText = error.message ?: MRGSAgeGateErrors.TIMEOUT_ERROR.message
                        AgeGateProvider.logEvent(context, Event.Error(errorDomain, errorCode, errorText))
                        MRGSError(errorCode, errorText)
                    }

                    else -> {
                        val errorDomain = domain
                        val errorCode = MRGSAgeRangeResponseErrors.UNKNOWN.code
                        // Unwraps a wrapping cancellation so the message comes from the underlying
                        // cause.
                        val errorText = "[Other] ${error.unwrapCancellationException().message ?: unknown}"
                        AgeGateProvider.logEvent(context, Event.Error(errorDomain, errorCode, errorText))
                        MRGSError(
                            errorDomain,
                            MRGSAgeRangeResponseErrors.UNKNOWN.code,
                            errorText
                        )
                    }
                }
                // final check before callback
                val complianceInfo = requestComplianceInfo(context, false)
                // Compliance info is read again with BEFORE ignored. The result decides whether
                // the error is suppressed.
                withContext(Dispatchers.Main) {
                    // Only errors outside the MRGS domain are replaced, meaning sandbox or
                    // platform failures. Skips, invalid params and timeouts pass through
                    // unchanged.
                    val finalResult = if (
                        complianceInfo?.skipAgeGateErrors == true &&
                        result.domain != MRGSError.MRGS_DOMAIN
                    ) {
                        // The original code and text stay only inside the message, so the caller
                        // sees just SKIPPED as the code.
                        MRGSError(
                            MRGSAgeGateErrors.SKIPPED.code,
                            "requestAgeRange error was suppressed by compliance info. " +
                                    "original_code: ${result.errorCode}, " +
                                    "original_message: ${result.errorText}"
                        )
                    } else {
                        result
                    }
                    callback.accept(null, finalResult)
                }
            }
        }
    }

    /**
     * One timeout covers both the sandbox attempt and the fallback platform request together.
     */
    private suspend fun requestAgeRangeWithTimeout(
        context: Context,
        timeoutMs: Long
    ): MRGSAgeRangeResponse = withTimeout(timeoutMs) {
        // A null from the sandbox means it is unavailable, so the subclass request runs instead.
        requestAgeRangeSandbox(context) ?: requestAgeRange(context)
    }

    /**
     * Runs on the IO dispatcher because the content-provider query is blocking work.
     */
    private suspend fun requestAgeRangeSandbox(context: Context): MRGSAgeRangeResponse? = withContext(Dispatchers.IO) {
        try {
            val platform = platformSandbox
            val platformName = platform.toSandboxName()

            // Builds the sandbox provider URI for the getUserAgeData path, with the sandbox
            // platform name as a query parameter.
            context.queryAgeRageOrException(platform) {
                val uri = this
                uri.scheme("content")
                uri.authority("mrgs_app_age_gate_sandbox")
                uri.path("getUserAgeData")
                uri.appendQueryParameter("platform", platformName)
            }
        } catch (e: Exception) {
            // Sandbox API errors are always rethrown with a "[SandboxMode]" prefix, so a sandbox
            // that answered never falls back to the platform request.
            if (e is AgeRangeApiException) {
                // For SAMSUNG, every code except the two Play Store codes becomes an ApiException,
                // which the caller reports as UNKNOWN. All other cases keep their specific code.
                if (platformSandbox == MRGSPlatform.SAMSUNG &&
                    e.code != ResponseStatus.PLAY_STORE_VERSION_OUTDATED.code &&
                    e.code != ResponseStatus.PLAY_STORE_NOT_FOUND.code
                ) {
                    throw ApiException(e.code, "[SandboxMode] ${e.message}")
                }
                throw AgeRangeApiException(e.code, "[SandboxMode] ${e.message}")
            } else {
                (e as? TimeoutCancellationException)?.let { throw it }
                // A timeout is rethrown so withTimeout can end the request. Any other failure
                // returns null, which selects the platform request.
                null
            }
        }
    }


    /**
     * With isBefore false it only reads the latest info. With true it runs a compliance check
     * first, and an empty project id raises INVALID_PARAMS.
     */
    private suspend fun requestComplianceInfo(context: Context, isBefore: Boolean): ComplianceInfo? {
        val gdpr = MRGSGDPR.getInstance() as GDPR
        return if (!isBefore) {
            gdpr.getLatestComplianceInfo(context)
        } else {
            val projectId = AgeGateProvider.projectId
            if (projectId.isNullOrEmpty()) {
                throw MRGSAgeGateException(
                    MRGSAgeGateErrors.INVALID_PARAMS.code,
                    "Invalid condition: MRGSAgeGateConfig#remoteConfig is BEFORE, but MRGSAgeGate#setUp has never been called."
                )
            }
            // Turns the callback-style compliance check into a suspend call that resumes with the
            // info it receives.
            suspendCoroutine { continuation ->
                gdpr.checkCompliance(context, projectId) { info ->
                    continuation.resume(info)
                }
            }
        }
    }
}
