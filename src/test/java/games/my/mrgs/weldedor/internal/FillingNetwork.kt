package games.my.mrgs.weldedor.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/** The test's own network, which the ad backend's waterfall names by class name: its fullscreen ads load at once and, shown, make their impression. */
class FillingNetwork : MediationNetwork {
    private class Ad : RewardedAdapter() {
        override fun onLoad() { loadListener?.onLoaded() }
        override fun onShowed(activity: Activity) {
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }
        override fun onDestroy() = Unit
    }

    override suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> = Unit.success()
    override suspend fun isInitialized(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean> = true.success()
    override suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>): Either<AdapterLoadError, Loadable> = Ad().success()
    override suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>): Either<AdapterLoadError, Loadable> = Ad().success()
    override suspend fun createAppOpenAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = unsupported()
    override suspend fun createNativeAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = unsupported()
    override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = unsupported()

    private fun unsupported(): Either<AdapterLoadError, Loadable> = AdapterLoadError.UnsupportedType.error()
}
