/*
 * Scans the ads cache directory once and settles each leftover ad folder. A folder whose data.json
 * is missing, empty or unparsable is deleted. Each parsed ad is either fetched again or passed to
 * showAd with SKIP_SHOWING, depending on a signal file, and is then removed.
 */
package com.braviria.internal

import org.json.JSONObject
import java.io.File

internal class LoadUnconsumedAds(private val cache: AdsCacheManager) {
    private companion object {
        private val noAdsMessage get() = "There is no unconsumed ads in the cache"
        private fun missingJsonMessage(dir: File) = "There is no json in $dir"
        private fun brokenJsonMessage(file: File) = "Json file is broken $file"
        private fun unreadableJsonMessage(file: File) = "Json file is broken $file, couldn't read it."
    }

    suspend fun loadUnconsumedAds() {
        // cacheScanJob completes as soon as the listing returns, before any folder is handled.
        // listFiles gives null for a missing or unreadable directory, which counts as no ads.
        val adsDirs = AdsCacheManager.getAdsDir(cache).listFiles().also { cache.cacheScanJob.complete() }
        if (adsDirs.isNullOrEmpty()) {
            Logger2.ADS.log { noAdsMessage }
            return
        }
        val withMetadata = adsDirs.map { it to File(it, "data.json") }
        for ((adDir, jsonFile) in withMetadata) {
            if (!jsonFile.exists() || !jsonFile.isFile) {
                Logger2.ADS.log { missingJsonMessage(adDir) }
                FileUtils.deleteDir(adDir)
                continue
            }
            val jsonStr = jsonFile.readText()
            if (jsonStr.isEmpty()) {
                Logger2.ADS.log { brokenJsonMessage(jsonFile) }
                FileUtils.deleteDir(adDir)
                continue
            }
            @Suppress("TooGenericExceptionCaught")
            val metadata = try {
                AdMetadata2(JSONObject(jsonStr))
            } catch (exception: Exception) {
                Logger2.ADS.logError(exception) { unreadableJsonMessage(jsonFile) }
                FileUtils.deleteDir(adDir)
                continue
            }
            // When ads_start_signal exists, fetchAd gets a WatchingIncompleteException and an
            // AdSignal built from the payload. Otherwise showAd replays the ad without showing it.
            val lockFile = File(adDir, "ads_start_signal")
            if (lockFile.exists()) {
                val signal = AdSignal(adUnitId = metadata.payload)
                fetchAd(cache, metadata.adId, WatchingIncompleteException(), signal)
            } else {
                showAd(cache, metadata.adId, metadata.payload, metadata.assets, AdShowMode.SKIP_SHOWING)
            }
            // Every ad that parsed is removed, whichever branch ran.
            removeAd(cache, metadata.adId)
        }
    }
}
