/*
 * Fetches GDPR compliance info from the server, keeps it in memory, persists agreement data
 * through VersionHandler, and hands the result to waiting callbacks. update launches a coroutine
 * that queues the callback in listeners and, under the mutex, makes one request; success goes
 * through onUpdated, which stores the info, stops polling, caches newer agreements, may
 * auto-accept, and flushes listeners on the main thread. On failure, listeners get the exception
 * and a polling job retries every 30 seconds until some info arrives. Getters prefer the in-memory
 * complianceInfo and fall back to values persisted by versionHandler.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import games.my.mrgs.MRGService
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.internal.statistics.EventManager
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.ServerTimeManager
import games.my.mrgs.internal.api.HostSwapInterceptor
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.RetryRequestInterceptorV2
import games.my.mrgs.internal.functions.Provider
import java.util.Locale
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ComplianceCenter @VisibleForTesting constructor(
    private val versionHandler: VersionHandler,
    private val eventManager: EventManager,
    private val api: Api,
) {

    companion object {

        /**
         * Builds the client with 30-second connect and read timeouts plus retry and host-swap
         * interceptors, aimed at the host of the running MRGService instance.
         */
        private fun createApi(): Api {
            val host = (MRGService.getInstance() as MRGServiceImpl).host

            val client = RestClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(RetryRequestInterceptorV2())
                .addInterceptor(HostSwapInterceptor())
                .build()

            return Api(host, client)
        }
    }

    /**
     * Production constructor; the primary one lets a prepared Api be passed in.
     */
    constructor(versionHandler: VersionHandler, eventManager: EventManager) : this(
        versionHandler,
        eventManager,
        createApi()
    )

    /**
     * Null until a fetch succeeds; the only assignment, in onUpdated, stores a non-null value. It
     * is volatile because IO and Default threads write it while callers read it from other
     * threads.
     */
    @Volatile
    var complianceInfo: ComplianceInfo? = null
        private set
    /**
     * At most one polling job is meant to exist; it is launched under synchronized(this) and
     * cleared by onUpdated.
     */
    private var updatePollingJob: Job? = null
    /**
     * Serializes the direct requests made by concurrent update calls.
     */
    private val lock = Mutex()

    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSGDPR"))

    /**
     * Armed by setAgreedVersion on a first acceptance of version 1, and consumed once by
     * onUpdated.
     */
    @VisibleForTesting
    var isAutoAcceptEnabled: AtomicBoolean = AtomicBoolean(false)

    /**
     * Callbacks waiting for the next result; every access is under synchronized(listeners), and
     * each callback is invoked once and then removed.
     */
    internal val listeners = mutableListOf<((ComplianceInfo?, Exception?) -> Unit)>()

    /**
     * Double-checked: a cheap check outside the lock, repeated inside synchronized so two callers
     * can't both launch a job. The loop ends once onUpdated has stored info, and gdprHash is
     * called again on every attempt.
     */
    private fun startUpdatePolling(context: Context, projectId: String, gdprHash: () -> String) {
        val job = updatePollingJob

        if (complianceInfo != null || job?.isActive == true) return

        synchronized(this) {
            val updatePollingJob = this.updatePollingJob

            if (complianceInfo != null || updatePollingJob?.isActive == true) return

            this.updatePollingJob = scope.launch(Dispatchers.IO) {
                Log.d("MRGSGDPR", "#start compliance polling")
                while (complianceInfo == null) {
                    try {
                        val newComplianceInfo = api.complianceInfo(projectId, gdprHash(), true)
                        // onUpdated from a concurrent update may already have cancelled this job,
                        // so a late result is dropped.
                        if (this@launch.isActive) {
                            onUpdated(context, projectId, newComplianceInfo)
                        }
                    } catch (ex: Exception) {
                        // wait before the next attempt only when the request failed
                        delay(30_000L)
                    }
                }
            }
        }
    }

    /**
     * Acts only when the known agreement version is newer than the accepted one; without
     * compliance info, the device locale's country is reported.
     */
    fun acceptCurrentAgreement(context: Context, projectId: String, advertisingAccepted: Boolean) {
        if (!hasNewAgreementVersion(context)) {
            Log.d(
                "MRGSGDPR",
                "#acceptCurrentAgreement skipped, cause agreement already accepted"
            )
            return
        }

        val version = getAgreementVersion(context)
        val latestComplianceInfo = getLatestComplianceInfo(context)
        val publisher = latestComplianceInfo?.publisher
        val country = latestComplianceInfo?.country ?: Locale.getDefault().country
        setAgreedVersion(context, version, publisher, advertisingAccepted)
        eventManager.sendAcceptAgreementEvent(projectId, version, country, advertisingAccepted)
    }

    fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? {
        val version = getAgreedVersion(context)
        // -1 is the stored marker for "no agreement accepted".
        if (version == -1) return null

        val agreementTime = getAgreementTime(context)
        val advertisingAccepted = isAdvertisingAccepted(context)
        val publisher = getAgreedPublisher(context)
        val gdprHash = MRGSIDCache.getGDPRHash().orElse(MRGSIDCache.generateGDRPHash())

        return AcceptedAgreement(version, agreementTime, advertisingAccepted, publisher, gdprHash)
    }

    fun getAgreedPublisher(context: Context): String {
        return versionHandler.getAgreedPublisher(context)
    }

    fun getAgreedVersion(context: Context): Int {
        return versionHandler.getAgreedVersion(context)
    }

    fun getAgreement(context: Context): MRGSGDPRAgreement {
        // An empty JSON fallback means callers always get an Agreement, even before any info is
        // known.
        val info = getLatestComplianceInfo(context) ?: ComplianceInfo(JSONObject())
        return Agreement(info)
    }

    fun getAgreementTime(context: Context): Long {
        // The server value held in memory wins over the persisted one.
        return complianceInfo?.agreementTime ?: versionHandler.getAgreementTime(context)
    }

    fun getAgreementVersion(context: Context): Int {
        return complianceInfo?.agreementVersion ?: versionHandler.getAgreementVersion(context)
    }

    fun getLatestComplianceInfo(context: Context): ComplianceInfo? {
        return complianceInfo ?: versionHandler.getLatestCompliance(context)
    }

    fun hasAgreementAcceptedAtLeastOnce(context: Context): Boolean {
        // Any accepted version of 1 or more counts, so the -1 "none" marker gives false.
        return getAgreedVersion(context) >= 1
    }

    fun hasNewAgreementVersion(context: Context): Boolean {
        val agreedVersion = getAgreedVersion(context)
        val agreementVersion = getAgreementVersion(context)
        val infoMsg = "agreedVersion: $agreedVersion, agreementVersion: $agreementVersion"
        Log.w("MRGSGDPR", "hasNewAgreementVersion - $infoMsg")
        // For example, agreed 2 and current 3 gives true; a user who never accepted (-1) sees any
        // version of 0 or more as new.
        return agreementVersion > agreedVersion
    }

    fun hasNewPublisher(context: Context): Boolean {
        if (!hasAgreementAcceptedAtLeastOnce(context)) {
            val reason = "#hasNewPublisher return false, cause: user has never accepted agreements"
            Log.d("MRGSGDPR", reason)
            return false
        }

        val compliance = getLatestComplianceInfo(context)
        if (compliance == null) {
            Log.d("MRGSGDPR", "#hasNewPublisher return false, cause: compliance is null.")
            return false
        }
        Log.d("MRGSGDPR", "#hasNewPublisher current compliance: $compliance")

        val agreedVersion = getAgreedVersion(context)
        Log.d("MRGSGDPR", "#hasNewPublisher agreedVersion: $agreedVersion")

        val agreedPublisher = getAgreedPublisher(context)
        Log.d("MRGSGDPR", "#hasNewPublisher agreedPublisher: $agreedPublisher")

        // All three must hold: with publisherAgreementVersion 5, agreed version 4, and publisher
        // "B" versus agreed "A", the result is true; an agreed version of 1 always gives false.
        val result = compliance.publisherAgreementVersion > agreedVersion
                && compliance.publisher != agreedPublisher
                && agreedVersion != 1

        Log.d("MRGSGDPR", "#hasNewPublisher return: $result")

        return result
    }

    fun isAdvertisingAccepted(context: Context): Boolean {
        return versionHandler.isAdvertisingAccepted(context)
    }

    @VisibleForTesting
    suspend fun onUpdated(context: Context, projectId: String, info: ComplianceInfo) {
        // Stored first so the polling loop stops and the getters see the new info before the later
        // steps run.
        complianceInfo = info
        Log.d("MRGSGDPR", "#onUpdated received a new compliance: $complianceInfo")

        updatePollingJob?.cancel()
        updatePollingJob = null

        // Only a version that is not older is persisted: with incoming 3 and stored 2 it is
        // cached, with incoming 1 and stored 2 it is not.
        if (info.agreementVersion >= versionHandler.getAgreementVersion(context)) {
            Log.d("MRGSGDPR", "Cached a new agreement")
            versionHandler.setAgreementVersion(context, info)
        }

        // After a first acceptance of version 1 with no info yet, the fetched version is accepted
        // with the earlier advertising choice. The flag is cleared before setAgreedVersion so this
        // runs once.
        if (isAutoAcceptEnabled.get() && hasAgreementAcceptedAtLeastOnce(context)) {
            isAutoAcceptEnabled.set(false)
            Log.d("MRGSGDPR", "First run, auto accept new version: $info")
            val version = info.agreementVersion
            val publisher = info.publisher
            val country = info.country
            val ad = isAdvertisingAccepted(context)
            setAgreedVersion(context, version, publisher, ad)
            eventManager.sendAcceptAgreementEvent(projectId, version, country, ad)
        }

        val serverTimeManager = ServerTimeManager.getInstance(context)
        // Server time is filled in only when it is unknown and the response carries a positive
        // value.
        if (serverTimeManager.serverTime <= 0L && info.serverTimeUnix > 0L) {
            serverTimeManager.serverTime = info.serverTimeUnix
        }

        // Callbacks run on the main thread and receive the stored info, then the queue is emptied.
        withContext(Dispatchers.Main) {
            synchronized(listeners) {
                listeners.forEach { it.invoke(complianceInfo, null) }
                listeners.clear()
            }
        }
    }

    fun reset(context: Context) {
        versionHandler.reset(context)
    }

    fun setAgreedVersion(
        context: Context,
        version: Int,
        publisher: String?,
        advertisingAccepted: Boolean? = null
    ) {
        // The previous state is read before the write so that a first-ever acceptance of version 1
        // can arm auto-accept.
        val acceptedAgreement = getAcceptedAgreement(context)
        Log.d("MRGSGDPR", "#setAgreedVersion previous accepted agreement: $acceptedAgreement")

        if (acceptedAgreement == null && version == 1) {
            isAutoAcceptEnabled.set(true)
        }

        versionHandler.setAgreedVersion(context, version, publisher, advertisingAccepted)

        val acceptedAgreementAfter = getAcceptedAgreement(context)
        Log.d("MRGSGDPR", "#setAgreedVersion new accepted agreement: $acceptedAgreementAfter")
    }

    /**
     * A null callback still triggers a fetch. Once info is known, each call answers immediately
     * without a request.
     */
    fun update(
        context: Context,
        projectId: String,
        callback: ((ComplianceInfo?, Exception?) -> Unit)? = null,
    ) {
        scope.launch {
            if (complianceInfo != null) {
                withContext(Dispatchers.Main) { callback?.invoke(complianceInfo, null) }
                return@launch
            }

            // Queued before taking the lock so that a fetch finishing elsewhere, which flushes
            // listeners, also reaches this callback.
            if (callback != null) synchronized(listeners) { listeners.add(callback) }

            lock.withLock {
                // Another update may have succeeded while this one waited on the lock; its queued
                // callbacks are flushed here without a second request.
                if (complianceInfo != null) {
                    withContext(Dispatchers.Main) {
                        synchronized(listeners) {
                            listeners.forEach { it.invoke(complianceInfo, null) }
                            listeners.clear()
                        }
                    }
                    return@launch
                }

                // Wraps the lookup so the current hash is read at request time; polling reads it
                // again on each retry.
                val gdprHash = Provider {
                    MRGSIDCache.getGDPRHash().orElse(null)
                }

                try {
                    val newComplianceInfo = api.complianceInfo(projectId, gdprHash.get())
                    onUpdated(context, projectId, newComplianceInfo)
                } catch (ex: Exception) {
                    Log.e("MRGSGDPR", "#update failed, cause: ${ex.message}", ex)
                    // Polling starts before listeners learn of the error, so a later success
                    // reaches only callbacks queued after this flush.
                    startUpdatePolling(context, projectId, gdprHash::get)
                    withContext(Dispatchers.Main) {
                        synchronized(listeners) {
                            listeners.forEach { it.invoke(null, ex) }
                            listeners.clear()
                        }
                    }
                }
            }
        }
    }
}
