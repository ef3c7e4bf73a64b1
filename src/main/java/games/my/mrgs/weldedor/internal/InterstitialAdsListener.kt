/*
 * Forwards interstitial ad callbacks to a WeldeDorTracker. Impressions become revenue events
 * tagged "interstitial", and load results go to handleAdLoaded. Click, dismiss, show and
 * show-failure callbacks are ignored.
 */
package games.my.mrgs.weldedor.internal

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.InterstitialAds

/**
 * The WeldeDorTracker init block creates this listener and passes itself as owner.
 */
class InterstitialAdsListener(private val owner: WeldeDorTracker) : InterstitialAds.Listener {

    override fun onClicked(placementId: String) { }
    override fun onDismissed(placementId: String) { }
    override fun onFailedToShow(placementId: String, showError: ShowError) { }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        WeldeDorTracker.trackImpressionRevenue(owner, "interstitial", impressionData)
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        owner.handleAdLoaded(placementId, loadResult)
    }

    override fun onShowed(placementId: String) { }
}
