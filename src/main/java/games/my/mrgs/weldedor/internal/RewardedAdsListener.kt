/*
 * Forwards rewarded ad callbacks to a WeldeDorTracker. Impressions are tracked as "rewarded_video"
 * revenue, and load results go to handleAdLoaded. Click, dismiss, reward, show and show-failure
 * callbacks do nothing.
 */
package games.my.mrgs.weldedor.internal

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.RewardedAds

class RewardedAdsListener(private val owner: WeldeDorTracker) : RewardedAds.Listener {

    override fun onClicked(placementId: String) { }
    override fun onDismissed(placementId: String) { }
    override fun onEarnedReward(placementId: String) { }
    override fun onFailedToShow(placementId: String, showError: ShowError) { }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        // Only this string separates rewarded impressions from interstitial ones in the params.
        WeldeDorTracker.trackImpressionRevenue(owner, "rewarded_video", impressionData)
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        owner.handleAdLoaded(placementId, loadResult)
    }

    override fun onShowed(placementId: String) { }
}
