/*
 * Supplies a native ad adapter that fakes a test creative. TestBannerBehavior drives loading and
 * calls back either markLoaded or reportLoadFailure. markLoaded sets the ready flag, notifies
 * loadListener and schedules a TestAdExpiration; when that fires, expire clears the flag and
 * reports through a ReplayOnceExpirationListener. render uses up the ready state once and fills
 * each non-null NativeView slot with fixed text or built views, records every filled slot as a
 * NativeComponent, and adds a tappable options chip that opens a diagnostics dialog. destroy tears
 * down expiration and loading and drops all listeners.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.api.NativeView
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.native_.NativeAdapter
import com.drabenex.caldedex.core.domain.native_.NativeAdapterView
import com.drabenex.caldedex.core.domain.native_.NativeComponent
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.ReplayOnceExpirationListener
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestAdExpiration
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import java.util.concurrent.atomic.AtomicInteger

internal class TestNativeAdapter(
    params: TestLoadParams,
    private val context: Context
) : NativeAdapter, Expirable {

    companion object {
        /**
         * Lives in the companion object, so every adapter instance shares one cursor and icon
         * rotations keep cycling across adapters.
         */
        private val rotationIndex = AtomicInteger(0)
        private val ROTATIONS = listOf(0f, 90f, 180f, 270f)

        /**
         * Lock-free step: it reads the index, computes the wrapped successor and retries if
         * another thread changed the index in between, then returns the entry at the old index.
         * For example, with the index at 3 it stores 0 and returns 270f.
         */
        internal fun nextRotation(): Float {
            var idx: Int
            do {
                idx = rotationIndex.get()
                val next = (idx + 1) % ROTATIONS.size
            } while (!rotationIndex.compareAndSet(idx, next))
            return ROTATIONS[idx]
        }
    }

    private val replayExpiration = ReplayOnceExpirationListener()
    /**
     * Backed by replayExpiration.delegate rather than a field, so assigning a listener replaces
     * the delegate that expiration events are forwarded to.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = replayExpiration.delegate
        set(value) { replayExpiration.delegate = value }

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override val isReady: Boolean get() = ready

    private var ready = false
    /**
     * Built with params.expirationTime and expire as its callback, so a scheduled timeout ends by
     * clearing the ready state.
     */
    private val expiration = TestAdExpiration(
        params.expirationTime,
        ::expire
    )
    /**
     * Nullable so that destroy can release it; after that, load becomes a no-op.
     */
    private var bannerBehavior: TestBannerBehavior? = TestBannerBehavior(
        params,
        ::markLoaded,
        ::reportLoadFailure
    )

    /**
     * ready is set before onLoaded, so a listener that checks isReady inside the callback sees
     * true. The expiration timer only starts once the load has succeeded.
     */
    private fun markLoaded() {
        ready = true
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test"))
        expiration.schedule()
    }

    /**
     * Clearing ready makes any later render fail with "Not ready" until a new load succeeds.
     */
    private fun expire() {
        ready = false
        replayExpiration.onExpired(AdapterExpirationInfo(ExpirationReason.Time))
    }

    private fun reportLoadFailure(error: AdapterLoadError) {
        loadListener?.onFailedToLoad(error)
    }

    /**
     * Setting expirationListener to null clears the delegate on replayExpiration, because the
     * property writes through to it.
     */
    override fun destroy() {
        expiration.destroy()
        expirationListener = null
        bannerBehavior?.destroy()
        bannerBehavior = null
        showListener = null
        loadListener = null
        ready = false
    }

    /**
     * Loading is fully delegated to bannerBehavior, which reports back through markLoaded or
     * reportLoadFailure.
     */
    override fun load() {
        bannerBehavior?.load()
    }

    override suspend fun render(
        nativeView: NativeView,
        extra: String?
    ): Either<AdapterShowError, NativeAdapterView> {
        // Each successful load allows one render. ready is consumed and the expiration timer is
        // cancelled, so a second render without a new load returns the "Not ready" error.
        if (!ready) return error(AdapterShowError.ShowFailed(errorName = "Not ready"))
        ready = false
        expiration.cancel()

        // Collects only the slots that were actually present and filled; this set is returned with
        // the root view.
        val components = mutableSetOf<NativeComponent>()

        nativeView.title?.apply {
            text = this@TestNativeAdapter.context.getString(R.string.com_weldedor_test_native_ad_title)
            components.add(NativeComponent.TITLE_LABEL)
        }

        nativeView.body?.apply {
            text = this@TestNativeAdapter.context.getString(R.string.com_weldedor_test_native_ad_body_text)
            components.add(NativeComponent.BODY_LABEL)
        }

        nativeView.callToAction?.apply {
            text = this@TestNativeAdapter.context.getString(R.string.com_weldedor_test_native_learn_more)
            // A tap on the call-to-action goes through reportClick to showListener.onClicked.
            setOnClickListener { reportClick(it) }
            components.add(NativeComponent.CALL_TO_ACTION_BUTTON)
        }

        nativeView.icon?.apply {
            setImageResource(R.drawable.com_weldedor_drawable_vector_native_icon)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // Successive renders turn the icon through 0, 90, 180 and 270 degrees, then start
            // again at 0.
            rotation = nextRotation()
            components.add(NativeComponent.ICON_IMAGE_VIEW)
        }

        nativeView.adBadge?.apply {
            // Text is set only when the badge is a TextView, but AD_BADGE is recorded for any
            // badge view.
            if (this is android.widget.TextView) {
                text = this@TestNativeAdapter.context.getString(R.string.com_weldedor_test_mode_ad)
            }
            components.add(NativeComponent.AD_BADGE)
        }

        nativeView.media?.apply {
            // Solid color background with the logo stacked above the test label, centered.
            val mediaContext = context
            val container = android.widget.FrameLayout(mediaContext).apply {
                // The solid background colour resource comes from TestBannerAdapter.nextColor().
                setBackgroundResource(TestBannerAdapter.nextColor())
                clipChildren = true
            }
            val logo = ImageView(mediaContext).apply {
                setImageResource(R.drawable.com_weldedor_drawable_loomit_logo_by_x3m)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            val label = android.widget.TextView(mediaContext).apply {
                text = mediaContext.getString(R.string.com_weldedor_test_mode_test_ad)
                textSize = 18f
                setTypeface(null, android.graphics.Typeface.BOLD)
                setTextColor(android.graphics.Color.WHITE)
                gravity = android.view.Gravity.CENTER
            }
            val column = android.widget.LinearLayout(mediaContext).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                gravity = android.view.Gravity.CENTER
                addView(logo, android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                ))
                val labelLp = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // 8dp converted to pixels; at density 2.0 this gives 16px between the logo and
                    // the label.
                    topMargin = (8 * mediaContext.resources.displayMetrics.density).toInt()
                }
                addView(label, labelLp)
            }
            container.addView(column, android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER
            ))
            // The container fills the media view, and the logo and label column sits centred
            // inside it.
            addView(container, android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            ))
            components.add(NativeComponent.MEDIA_VIEW)
        }

        // -- NATIVE SPECIFICS --
        nativeView.advertiser?.apply {
            // The advertiser, store and price slots all get fixed placeholder text.
            text = "Northwind Ads"
            components.add(NativeComponent.ADVERTISER_LABEL)
        }

        nativeView.store?.apply {
            text = "Northwind Store"
            components.add(NativeComponent.STORE_LABEL)
        }

        nativeView.price?.apply {
            text = "9.99"
            components.add(NativeComponent.PRICE_LABEL)
        }

        nativeView.starRating?.apply {
            val starContext = context
            // With the fixed 4.0 rating, fullStars is 4 and halfStar is false, so the row shows
            // four filled stars and one empty star.
            val rating = 4.0.coerceIn(0.0, 5.0)
            val fullStars = rating.toInt()
            val halfStar = (rating - fullStars) >= 0.5
            val row = android.widget.LinearLayout(starContext).apply {
                orientation = android.widget.LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.START or android.view.Gravity.CENTER_VERTICAL
            }
            for (i in 0 until 5) {
                val symbol = when {
                    i < fullStars -> "\u2605"        // ★ filled
                    // The half star can appear only at the index just after the full stars, when
                    // the fractional part is at least 0.5.
                    i == fullStars && halfStar -> "\u2BE8"  // ⯨ half
                    else -> "\u2606"                 // ☆ empty
                }
                row.addView(
                    android.widget.TextView(starContext).apply {
                        text = symbol
                        setTextColor(android.graphics.Color.parseColor("#FFC107"))
                        textSize = 16f
                    },
                    android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Adds a 2dp gap before every star except the first.
                        if (i > 0) leftMargin = (2 * starContext.resources.displayMetrics.density).toInt()
                    }
                )
            }
            addView(row, android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            ))
            components.add(NativeComponent.STAR_RATING_VIEW)
        }

        // -- OPTIONS CHIP --
        val optionsChip = createQuestionIcon(nativeView)
        val root = nativeView.root
        val density = root.context.resources.displayMetrics.density
        // The chip is 24dp square; at density 3.0 that is 72px.
        val chipSize = (24 * density).toInt()

        when (root) {
            is android.widget.FrameLayout -> {
                val lp = android.widget.FrameLayout.LayoutParams(
                    chipSize, chipSize,
                    android.view.Gravity.END or android.view.Gravity.TOP
                ).apply {
                    val margin = (12 * density).toInt()
                    topMargin = margin
                    rightMargin = margin
                }
                root.addView(optionsChip, lp)
            }
            is android.view.ViewGroup -> {
                // Other containers can't place the chip by gravity, so it is moved to the
                // top-right corner once layout has run.
                root.clipChildren = false
                root.addView(optionsChip, android.view.ViewGroup.LayoutParams(chipSize, chipSize))

                val margin = (12 * density).toInt()
                // For any other ViewGroup, PositionAtTopRightOfListener receives the chip, the
                // root and the 12dp margin in pixels, and runs after layout passes.
                optionsChip.viewTreeObserver.addOnGlobalLayoutListener(
                    PositionAtTopRightOfListener(optionsChip, root, margin)
                )
            }
        }
        components.add(NativeComponent.OPTIONS_VIEW)

        // RenderLayoutListener is registered on the root's view tree and receives both the native
        // view and this adapter.
        nativeView.root.viewTreeObserver.addOnGlobalLayoutListener(RenderLayoutListener(nativeView, this))

        return success(NativeAdapterView(nativeView.root, components))
    }

    // MARK: - Helpers

    private fun reportClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The clicked view is ignored; every click is reported the same way.
        showListener?.onClicked()
    }

    private fun createQuestionIcon(nativeView: NativeView): ImageView {
        // Draws a solid blue oval behind the question-mark image.
        val circleDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(android.graphics.Color.parseColor("#007AFF"))
        }

        return ImageView(nativeView.root.context).apply {
            setImageResource(R.drawable.com_weldedor_drawable_question_mark)
            scaleType = ImageView.ScaleType.FIT_CENTER
            background = circleDrawable
            setPadding(0, 0, 0, 0)
            adjustViewBounds = false
            cropToPadding = false
            minimumWidth = 0
            minimumHeight = 0
            isClickable = true
            // A tap goes through onInfoIconClicked and postShowDiagnostics, which queues
            // showDiagnostics on the root view.
            setOnClickListener { onInfoIconClicked(nativeView, it) }
        }
    }

    private fun onInfoIconClicked(nativeView: NativeView, view: View) {
        postShowDiagnostics(nativeView)
    }

    private fun postShowDiagnostics(nativeView: NativeView) {
        // Posting defers the dialog until the current click dispatch has finished.
        nativeView.root.post { showDiagnostics(nativeView) }
    }

    private fun showDiagnostics(nativeView: NativeView) {
        // The report is built from nativeView, then shown with the root view's context.
        val report = NativeIntegrationReport(nativeView)
        val context = nativeView.root.context
        NativeDiagnosticsDialog.show(context, report)
    }

}
