package com.braviria.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.braviria.internal.InternalBannerView

/** A banner in the app's layout: it loads an ad from the ad server and shows it in place until destroyed. */
class BraviriaBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val banner = InternalBannerView(context, this).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }

    var listener: BannerAdListener? = null
        set(value) {
            field = value
            banner.advertising.setListener(value)
        }

    /** Loads and shows an ad; a destroyed banner throws [com.braviria.internal.BannerDestroyedException]. */
    fun load(request: AdRequest) = banner.load(request)

    /** Releases the banner and its ad. */
    fun destroy() = banner.destroy()
}

interface BannerAdListener {
    fun onAdDisplayed(view: BraviriaBannerView)
    fun onAdDisplayFailed(view: BraviriaBannerView, error: AptError)
    fun onAdClicked(view: BraviriaBannerView)
    fun onAdHidden(view: BraviriaBannerView)
    fun onAdLeftApplication(view: BraviriaBannerView)
}
