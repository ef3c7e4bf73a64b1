/*
 * Holds the age gate's shared state: the credentials set by setUp, one MRGSAgeGate per platform,
 * and storage for pending events and the last response. logEvent always stores the event first,
 * and only once credentials are set does sendEvents post the stored events through Api on a
 * background thread. Events are deleted only after a successful post, so events logged early or
 * posted without success stay queued for a later send.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.age.gate.MRGSAgeGate
import games.my.mrgs.age.gate.MRGSAgeGateConfig
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.ThreadUtils
import org.json.JSONException

private const val TAG: String = "MRGService"

@RestrictTo(LIBRARY)
internal object AgeGateProvider {

    internal var projectId: String? = null
        private set
    private var projectSecret: String? = null
    internal val config = MRGSAgeGateConfig()

    /**
     * Built on first use and shared by every platform without its own gate class, so all those
     * platforms map to the same instance.
     */
    private val stub by lazy { UnsupportedAgeGateProvider() }
    private fun createAgeGate(platform: MRGSPlatform): MRGSAgeGate {
        return when (platform) {
            MRGSPlatform.AMAZON -> AmazonAgeGate()
            MRGSPlatform.ANDROID -> GoogleAgeGate()
            MRGSPlatform.SAMSUNG -> SamsungAgeGate()
            else -> stub
        }
    }

    private val api = Api()
    private val storage = EventStorage()
    private val lastResponseStorage = LastResponseStorage()

    private val instances = mutableMapOf<MRGSPlatform, MRGSAgeGate>()

    @JvmStatic
    fun of(platform: MRGSPlatform): MRGSAgeGate {
        // getOrPut runs under the lock, so each platform gets its gate created once.
        return synchronized(this) {
            instances.getOrPut(platform) { createAgeGate(platform) }
        }
    }

    fun forgetLastResponse(context: Context) {
        lastResponseStorage.clear(context)
    }

    fun lastResponse(context: Context): MRGSAgeRangeResponse? = lastResponseStorage.read(context)

    private val sendingMonitor = Any()

    fun logEvent(context: Context, event: Event) {
        MRGServiceImpl.setAppContext(context)
        storage.write(context, event)
        // Copied into locals so the null and empty checks below hold for the exact values passed
        // to sendEvents, even if setUp runs meanwhile.
        val projectId = projectId
        val projectSecret = projectSecret
        if (projectId.isNullOrEmpty() || projectSecret.isNullOrEmpty()) {
            Log.w(TAG, "[MRGSAgeGate] #logEvent couldn't send events, cause: projectId or projectSecret wasn't set up")
            return
        }
        sendEvents(context, projectId, projectSecret)
    }

    @Throws(JSONException::class)
    fun rememberLastResponse(context: Context, response: MRGSAgeRangeResponse) {
        lastResponseStorage.write(context, response)
    }

    fun sendEvents(context: Context, projectId: String, projectSecret: String) {
        ThreadUtils.invokeInBackground {
            // Serialises sends, so two background runs can't read and post the same stored batch
            // at the same time.
            synchronized(sendingMonitor) {
                val events = storage.read(context)
                if (events.isEmpty()) return@invokeInBackground
                // Falls back to generateGDRPHash when no GDPR hash is cached.
                val gdprHash = MRGSIDCache.getGDPRHash().orElse(MRGSIDCache.generateGDRPHash())
                api.logEvents(projectId, projectSecret, gdprHash!!, events) { success ->
                    if (success) {
                        // Only the batch read above is passed for removal; when the post fails,
                        // nothing is removed and the same events go out with a later send.
                        storage.remove(context, events)
                    }
                }
            }
        }
    }

    fun setUp(context: Context, projectId: String, projectSecret: String) {
        Log.d(TAG, "[MRGSAgeGate] #setUp: projectId=$projectId, projectSecret=${projectSecret.take(4)}....")
        // Until both values are set, logEvent keeps writing events to storage without sending
        // them.
        this.projectId = projectId
        this.projectSecret = projectSecret
        MRGSGDPR.getInstance().setup(context, projectId, projectSecret)
    }
}
