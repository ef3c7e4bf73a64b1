/*
 * Adapts the core SDK's banner listener for Unity. Click, impression and load events are forwarded
 * to the Unity listener, and impression and load data are converted to DTOs on the way. Each event
 * is passed to the injected executor rather than handled on the thread that raised it.
 */
package com.weldedor.android.caldedex.unityproxy.banner

import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.weldedor.android.caldedex.core.api.BannerAds
import java.util.concurrent.Executor

internal class BannerAdsBackgroundListener(
    private val bannerAdsListener: UnityBannerAdsListener,
    private val backgroundThreadExecutor: Executor
) : BannerAds.Listener {

    override fun onClicked(placementId: String) {
        runOnBackgroundThread {
            bannerAdsListener.onClicked(placementId)
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnBackgroundThread {
            // The DTO is built inside the posted block, so the conversion also runs on the
            // executor's thread.
            bannerAdsListener.onImpression(placementId, ImpressionDataDto.from(impressionData))
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread {
            bannerAdsListener.onLoaded(placementId, LoadResultDto.from(loadResult))
        }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block()
        }
    }
}
