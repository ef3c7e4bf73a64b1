/*
 * Builds a test banner sized from the BannerSize dp dimensions and inflates a different layout for
 * each size. It publishes a Shown or Hidden StateFlow that is recomputed on attach, detach,
 * visibility change and window-focus change. The state is Shown only when the view is attached,
 * shown and in a focused window. A one-time hook runs on the first attach. refreshVisuals sets the
 * background and restarts an endless looping animation of the logo, and detaching stops it.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.weldedor.android.caldedex.core.internal.BannerShowState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.cos
import kotlin.math.sin

@SuppressLint("ViewConstructor", "Only used programmatically")
internal class TestNetworkBannerView @JvmOverloads constructor(
    context: Context,
    size: BannerSize,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var animator: ValueAnimator? = null

    private val beingShownState = MutableStateFlow<BannerShowState>(BannerShowState.Hidden)
    val beingShownFlow: StateFlow<BannerShowState> = beingShownState.asStateFlow()

    private var attached = false
    /**
     * Starts as true, so a view that is attached and visible counts as shown before any focus
     * callback arrives.
     */
    private var windowFocused = true

    /**
     * Internal hook invoked once when the view is first attached to a window.
     */
    internal var expirationOnAttach: (() -> Unit)? = null

    init {
        // The dp size is converted to pixels; for example, a width of 320 at density 2.0 gives
        // 640px.
        val widthPx = (size.width * resources.displayMetrics.density).toInt()
        val heightPx = (size.height * resources.displayMetrics.density).toInt()

        minimumWidth = widthPx
        minimumHeight = heightPx
        layoutParams = LayoutParams(widthPx, heightPx)

        val inflater = LayoutInflater.from(context)
        val layoutId = when (size) {
            BannerSize.Phone -> R.layout.com_weldedor_layout_test_banner_phone_view
            BannerSize.Tablet -> R.layout.com_weldedor_layout_test_banner_tablet_view
            BannerSize.Mrec -> R.layout.com_weldedor_layout_test_banner_mrec_view
            is BannerSize.Adaptive -> R.layout.com_weldedor_layout_test_banner_adaptive_view
        }
        inflater.inflate(layoutId, this, true)
    }

    private fun updateBeingShown() {
        beingShownState.value = if (attached && isShown && windowFocused) BannerShowState.Shown else BannerShowState.Hidden
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        // Run the pending expiration hook once, on first attach.
        expirationOnAttach?.invoke()
        // Cleared after it runs, so later detach and reattach cycles do not run the hook again.
        expirationOnAttach = null
        updateBeingShown()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        updateBeingShown()
        // Detaching stops the animation, so no update listener keeps moving the logo off-screen.
        stopAnimation()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateBeingShown()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        windowFocused = hasWindowFocus
        updateBeingShown()
    }

    fun refreshVisuals(colorResource: Int) {
        this.setColor(colorResource)
        // Stopping first ensures only one animator drives the logo. Without it, the old animator
        // would keep running alongside the new one.
        stopAnimation()
        startAnimation()
    }

    fun setColor(colorResource: Int) {
        setBackgroundResource(colorResource)
    }

    fun startAnimation() {
        // If the inflated layout has no logo, no animation is started.
        val icon = findViewById<ImageView>(R.id.com_weldedor_banner_logo) ?: return
        val radiusDp = 30f
        // Sweeps the angle linearly from 0 to 2π every 4 seconds and repeats without end.
        animator = ValueAnimator.ofFloat(0f, 2 * Math.PI.toFloat()).apply {
            duration = 4000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                // The 30dp radius is converted to pixels on every frame using the current display
                // density.
                applyOrbitTranslation(radiusDp * resources.displayMetrics.density, icon, it)
            }
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator = null
    }

    companion object {
        private fun applyOrbitTranslation(radiusDp: Float, icon: ImageView, it: ValueAnimator) {
            val angle = it.animatedValue as Float
            val translationX = radiusDp * sin(angle)
            // Because y equals r·sinθ·cosθ, which is (r/2)·sin2θ, the logo traces a figure eight
            // rather than a circle. At θ = π/4, x is about 0.707r and y is 0.5r; at θ = π/2, x is
            // r and y is 0.
            val translationY = radiusDp * sin(angle) * cos(angle)
            icon.translationX = translationX
            icon.translationY = translationY
        }
    }
}
