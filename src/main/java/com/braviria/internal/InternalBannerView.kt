package com.braviria.internal

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.setViewTreeLifecycleOwner
import com.braviria.ads.AdRequest
import com.braviria.ads.BraviriaBannerView

/**
 * The banner's own view: it loads the banner ad, shows its template in a web view of its own and reports the
 * results through the ad's result receiver; it has a lifecycle and view models as a screen has.
 */
@SuppressLint("ViewConstructor")
class InternalBannerView(context: Context, private val bannerView: BraviriaBannerView) :
    FrameLayout(context), LifecycleOwner, ViewModelStoreOwner {
    val advertising = BannerAd()
    private val lifecycleRegistry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    private val store = ViewModelStore()
    private var webView: WebView? = null
    private var destroyed = false

    init {
        // The video bridge ties its player state to the web view's lifecycle owner.
        setViewTreeLifecycleOwner(this)
    }

    override val lifecycle: LifecycleRegistry
        get() = lifecycleRegistry
    override val viewModelStore: ViewModelStore
        get() = store

    fun load(request: AdRequest) {
        if (destroyed) throw BannerDestroyedException()
        advertising.load(request) { error ->
            if (error != null) advertising.actualListener?.onAdDisplayFailed(error) else show()
        }
    }

    private fun show() {
        val ad = advertising.consume() ?: return
        advertising.shownAdId = ad.optString("id")
        destroyWebView()
        val viewModel = adViewModel(this, context.applicationContext as android.app.Application, ad.optString("id"))
        webView = WebView(context).also { view ->
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            view.loadTemplate(ad.getString("html"), BraviriaWebClient(), AdsWebChromeClient(), viewModel, lifecycleScope) {
                advertising.attachView(bannerView, it)
            }
        }
    }

    fun destroyWebView() {
        webView?.let {
            removeView(it)
            it.destroy()
        }
        webView = null
    }

    fun destroy() {
        destroyed = true
        post(AdDestroyRunnable(this))
    }
}
