/*
 * Banner ad that holds its view only weakly, so the ad does not keep the view alive. setListener
 * stores the listener and wraps it in an adapter for the base class. attachView records the view
 * and reports a result code; release clears the listener and the view reference.
 */
package com.braviria.internal

import com.braviria.ads.BraviriaBannerView
import com.braviria.ads.BannerAdListener
import java.lang.ref.WeakReference

public class BannerAd : BaseAd() {

    override val adType: AdType = AdType.BANNER

    private var listener: BannerAdListener? = null

    private var viewRef = WeakReference<BraviriaBannerView?>(null)

    private val bannerView: BraviriaBannerView?
        get() = viewRef.get()

    public fun setListener(listener: BannerAdListener?) {
        this.listener = listener
        // The adapter gets a lambda instead of the view, so it reads whatever view is attached
        // when a callback fires, or null once the view is gone.
        actualListener = listener?.let {
            BannerAdListenerAdapter({ bannerView }, it)
        }
    }

    override fun release() {
        super.release()
        setListener(null)
        viewRef.clear()
    }

    public fun attachView(view: BraviriaBannerView, resultCode: Int) {
        // A new WeakReference is created only for a different view; resultCode is sent on every
        // call either way.
        if (viewRef.get() != view) {
            viewRef = WeakReference(view)
        }
        resultReceiver.send(resultCode, null)
    }
}
