/*
 * Loads a MAX native ad through a MaxNativeAdLoader that is set up once, in init. On success, the
 * loaded template view is kept and loadListener gets the creative id, the network and the eCPM.
 * Failures become RequestFailed. render hands the kept view to the app and declares only the title
 * label as a component. Revenue events and clicks go to showListener. destroy releases the loader
 * and drops the view, which makes isReady false.
 */
package applovin.adapter

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.drabenex.caldedex.core.api.NativeView
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.native_.NativeAdapterView
import com.drabenex.caldedex.core.domain.native_.NativeComponent
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/** The MAX native ad of one ad unit: MAX loads it in its template view, which render hands to the app. */
class NativeAdapter(
    adUnit: String,
    context: Context,
    private val logTag: String,
    disableRetry: Boolean,
    loadParams: Map<String, String>,
) : com.drabenex.caldedex.core.domain.native_.NativeAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * The adapter is ready only while a loaded view is held, and destroy drops that view.
     */
    override val isReady: Boolean get() = adView != null
    private val loader = MaxNativeAdLoader(adUnit, context)
    private var adView: MaxNativeAdView? = null

    init {
        // This is set before loadParams, so a loadParams entry with the same key overrides it.
        if (disableRetry) loader.setExtraParameter("disable_auto_retries", "true")
        loadParams.forEach(loader::setExtraParameter)
        loader.setRevenueListener { ad ->
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(MaxAdMapper.calculateEcpm(ad), mapOf("reported_sub_network" to ad.networkName))
            )
        }
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // The view given here may be null. The listener is still told of the load, but
                // isReady and render then go by the null view.
                adView = nativeAdView
                // A later successful load replaces the kept view and reports its own ad.
                loadListener?.onLoaded(
                    AdapterLoadInfo(ad.creativeId, ad.networkName, mapOf("reported_ecpm" to MaxAdMapper.calculateEcpm(ad)))
                )
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                CaldeDexLogger.info(logTag) { "native $adUnitId failed: ${MaxAdMapper.errorToString(error)}" }
                // The failure keeps MAX's code and message as well as the mediated network's
                // message.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage)
                )
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                showListener?.onClicked()
            }
        })
    }

    override fun load() = loader.loadAd()

    override fun destroy() {
        loader.destroy()
        adView = null
    }

    /**
     * nativeView and extra are not read. When no view is held, the result is ShowFailed with the
     * name not_loaded.
     */
    override suspend fun render(nativeView: NativeView, extra: String?): Either<AdapterShowError, NativeAdapterView> =
        adView?.let { success(NativeAdapterView(it, setOf(NativeComponent.TITLE_LABEL))) }
            ?: error(AdapterShowError.ShowFailed(errorName = "not_loaded"))
}
