package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import android.view.ViewTreeObserver
import com.drabenex.caldedex.core.api.NativeView
import com.drabenex.caldedex.core.domain.native_.NativeAdapter

/**
 * Waits for the rendered native ad's first layout, then tells the adapter's show listener that it
 * was shown and made its impression, once.
 */
internal class RenderLayoutListener(
    private val nativeView: NativeView,
    private val adapter: NativeAdapter,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        nativeView.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
        adapter.showListener?.onShowed()
        adapter.showListener?.onNetworkImpression()
    }
}
