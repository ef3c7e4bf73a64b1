package com.braviria.internal

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import java.io.File
import java.net.URL
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/** How an ad leaves the cache: shown, or dropped without showing. */
enum class AdShowMode { SHOW, SKIP_SHOWING }

/** The start signal of an ad whose showing began. */
class AdSignal(val adUnitId: String)

class WatchingIncompleteException : AptErrorBase(20012, "The ad's showing was not completed", null)

/** What the cache keeps of an ad (its data.json): its id, the server's ad, the ad's assets. */
class AdMetadata2(json: JSONObject) {
    val adId: String = json.getString("adId")
    val payload: String = json.getString("payload")
    val assets: List<Any> = json.optJSONArray("assets")?.let { a -> List(a.length()) { a.get(it) } }.orEmpty()
}

object FileUtils {
    fun deleteDir(dir: File) = !dir.exists() || dir.deleteRecursively()
}

/**
 * The ads kept on the device: each loaded ad in its own directory until it is shown, so that one left by an
 * earlier run is reported (its showing incomplete, or its loss) and removed at the next start; and the resources the
 * ad server asks to prefetch.
 */
class AdsCacheManager internal constructor(
    context: Context,
    internal val requestExecutor: HttpRequestExecutor,
    val config: AppConfig,
    private val httpClient: HttpClient,
) {
    private val adsDir = File(context.cacheDir, "braviria_ads")
    private val prefetchDir = File(context.cacheDir, "braviria_prefetch")
    val cacheScanJob: CompletableJob = Job()
    var prefetchJob: CompletableJob = Job()
    val scope by lazy { AdsCenterScope(this) }

    suspend fun prepare() {
        LoadUnconsumedAds(this).loadUnconsumedAds()
        ClearPrefetchDir(this).clearPrefetchDir()
    }

    suspend fun prefetchResources() {
        StartupCoroutine(this).run()
        prefetchJob.complete()
    }

    /** Downloads a placement's resources, a few at a time, within the placement's time limit. */
    suspend fun prefetch(placement: JSONObject, concurrentLimit: Int, perPlacementLimit: Long) {
        val dir = File(prefetchDir, placement.getString("id")).apply { mkdirs() }
        val urls = placement.optJSONArray("urls") ?: JSONArray()
        val permits = Semaphore(concurrentLimit)
        withTimeoutOrNull(perPlacementLimit) {
            for (i in 0 until urls.length()) {
                val url = urls.getString(i)
                launch { permits.withPermit { File(dir, url.substringAfterLast('/')).writeBytes(httpClient.get(url).bodyAsBytes()) } }
            }
        } ?: Logger.ADS.warn { "Prefetch of ${placement.getString("id")} timed out" }
    }

    /** Drops every ad the cache keeps. */
    fun deleteUnconsumed() = FileUtils.deleteDir(adsDir)

    /** Keeps a loaded ad until it is shown. */
    suspend fun saveAd(adId: String, ad: JSONObject) {
        cacheScanJob.join()
        val metadata = JSONObject().put("adId", adId).put("payload", ad.toString()).put("assets", ad.optJSONArray("assets") ?: JSONArray())
        File(File(adsDir, adId).apply { mkdirs() }, "data.json").writeText(metadata.toString())
    }

    /** The ad's showing began: if the app dies before it ends, the next start reports it incomplete. */
    fun markStarted(adId: String) = File(File(adsDir, adId), "ads_start_signal").takeIf { it.parentFile!!.exists() }?.createNewFile()

    /** Tells the ad's loss URL that the ad was not shown. */
    suspend fun notifyLossUrl(lossUrl: String, payload: JSONObject, urls: List<Any>, mode: AdShowMode) {
        requestExecutor.sendRequest(urlMessage(URL(lossUrl)) {
            params["idAd"] = payload.optString("id")
            params["reason"] = mode.name
            params["urls"] = urls
        })
    }

    companion object {
        fun getAdsDir(cache: AdsCacheManager) = cache.adsDir
        fun getPrefetchDir(cache: AdsCacheManager) = cache.prefetchDir
    }
}

/** An ad whose showing failed or was cut short is reported to the ad server. */
internal suspend fun fetchAd(cache: AdsCacheManager, adId: String, error: AptErrorBase, signal: AdSignal) {
    val params = mapOf<String, Any>("idAd" to adId, "error" to error.message, "code" to error.code)
    cache.requestExecutor.sendRequest(eventMessage(AptEvent("adError", java.util.UUID.randomUUID().toString(), System.currentTimeMillis(), params)) {})
    Logger.ADS.log { "Reported ad $adId (${signal.adUnitId.length} bytes): ${error.message}" }
}

/** An ad leaves the cache: one dropped without showing tells its loss URL. */
internal suspend fun showAd(cache: AdsCacheManager, adId: String, payload: String, assets: List<Any>, mode: AdShowMode) {
    val ad = JSONObject(payload)
    val lossUrl = ad.optString("lossUrl")
    if (mode == AdShowMode.SKIP_SHOWING && lossUrl.isNotEmpty()) {
        NotifyLossUrlJob(cache.scope, mode, lossUrl, assets, ad).run()
    }
    Logger.ADS.log { "Ad $adId left the cache: $mode" }
}

internal fun removeAd(cache: AdsCacheManager, adId: String) = FileUtils.deleteDir(File(AdsCacheManager.getAdsDir(cache), adId))
