/*
 * Wraps a core banner ad so a caller can create, place, show, hide and destroy it through plain
 * integer and DTO arguments. Each public method except isReady posts its work to the main-thread
 * executor. On that thread the banner view is added to the activity's content, and its FrameLayout
 * parameters are rebuilt from the stored position, the dp offsets and the window's safe insets.
 * Banner callbacks go through an inner listener that converts them to DTOs on the background
 * executor, and onLoaded also reveals the view unless it was hidden. create must run first because
 * banner and activityRef are lateinit, and a root layout-change listener repositions the view
 * until destroy removes it.
 */
package com.drabenex.android.caldedex.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toDto
import com.drabenex.android.caldedex.unityproxy.dto.toErrorDto
import com.drabenex.android.caldedex.unityproxy.dto.toInstancesDtoArray
import com.drabenex.android.caldedex.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.PrebidResult
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.unityproxy.banner.ensureIsOnTop
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 * Both executors are constructor parameters with singleton defaults, so another Executor can
 * decide where the posted blocks and forwarded callbacks run.
 */
class Banner(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {
    /**
     * This is atomic because it is read by the layout listener and by onLoaded's posted reveal,
     * and it is set only in destroy. Once it is true, hide, show, setPosition, setAdSpace, the
     * layout listener and the reveal all return early.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * The activity is held weakly. If it has been collected, getSafeInsets falls back to zero
     * insets and destroy skips removing the layout listener.
     */
    private lateinit var activityRef: WeakReference<Activity>
    /**
     * This is volatile because isReady reads it on the caller's thread while create assigns it
     * inside the block posted to the UI thread.
     */
    @Volatile
    private lateinit var banner: com.drabenex.caldedex.core.api.Banner

    /**
     * This is set by hide and cleared by create and every show. While it is true, the layout
     * listener does not reposition the view and onLoaded does not reveal it.
     */
    private var hidden = false
    /**
     * This holds one of the POSITION_ constants. x and y are dp offsets from the top-left corner
     * and are used only when it is POSITION_CUSTOM.
     */
    private var position = POSITION_TOP
    private var x: Int = 0
    private var y: Int = 0

    private fun ensureIsOnTop() {
        banner.view.ensureIsOnTop()
    }

    /**
     * For a custom position, the dp offsets become pixels and are clamped to at least the left and
     * top insets. For example, 10dp at density 2.75 gives 27, and with a left inset of 40 the left
     * margin becomes 40. The right and bottom margins are simply the insets.
     */
    private fun getLayoutParams(): FrameLayout.LayoutParams {
        val insets = getSafeInsets()
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (position == POSITION_CUSTOM) {
            lp.gravity = Gravity.TOP or Gravity.LEFT
            var xPx = toPx(x).toInt()
            var yPx = toPx(y).toInt()
            xPx = if (xPx < insets.left) insets.left else xPx
            yPx = if (yPx < insets.top) insets.top else yPx

            lp.leftMargin = xPx
            lp.topMargin = yPx
            lp.rightMargin = insets.right
            lp.bottomMargin = insets.bottom
        } else {
            // Any value other than POSITION_BOTTOM, including an unknown one, produces a
            // horizontally centred banner anchored to the top.
            lp.gravity = if (position == POSITION_BOTTOM) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // On API 35 and above, only the anchored edge receives its inset and the opposite
            // vertical margin is zero. Below API 35, all four insets are applied.
            if (Build.VERSION.SDK_INT >= 35) {
                if (position == POSITION_BOTTOM) {
                    lp.bottomMargin = insets.bottom
                    lp.topMargin = 0
                } else {
                    lp.topMargin = insets.top
                    lp.bottomMargin = 0
                }
                lp.leftMargin = insets.left
                lp.rightMargin = insets.right
            } else {
                lp.topMargin = insets.top
                lp.leftMargin = insets.left
                lp.rightMargin = insets.right
                lp.bottomMargin = insets.bottom
            }
        }
        return lp
    }

    /**
     * Below API 28 this returns all zeros, and it also does so when the activity is gone or the
     * root view has no insets yet. On API 35 and above, each side is the larger of the system-bar
     * inset and the status-bar or navigation-bar inset. The display cutout's safe inset then
     * raises any side further, so a top of 63 with a safeInsetTop of 80 yields 80.
     */
    private fun getSafeInsets(): Insets {
        val result = Insets()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val decorView = activityRef.get()?.window?.decorView
            val displayCutout = decorView?.rootWindowInsets
            if (displayCutout != null) {
                if (Build.VERSION.SDK_INT >= 35) {
                    val systemBars = displayCutout.getInsets(WindowInsets.Type.systemBars())
                    val navigationBar = displayCutout.getInsets(WindowInsets.Type.navigationBars())
                    val statusBar = displayCutout.getInsets(WindowInsets.Type.statusBars())
                    result.top = max(systemBars.top, statusBar.top)
                    result.left = max(systemBars.left, navigationBar.left)
                    result.bottom = max(systemBars.bottom, navigationBar.bottom)
                    result.right = max(systemBars.right, navigationBar.right)
                }
                val cutout = displayCutout.displayCutout
                if (cutout != null) {
                    result.top = max(result.top, cutout.safeInsetTop)
                    result.left = max(result.left, cutout.safeInsetLeft)
                    result.bottom = max(result.bottom, cutout.safeInsetBottom)
                    result.right = max(result.right, cutout.safeInsetRight)
                }
            }
        }
        return result
    }

    /**
     * Any unrecognised size value falls to Phone, the same as SIZE_PHONE.
     */
    private fun mapToBannerSize(size: Int): com.drabenex.caldedex.core.api.Banner.Size {
        val bannerSize: com.drabenex.caldedex.core.api.Banner.Size = when (size) {
            SIZE_TABLET -> com.drabenex.caldedex.core.api.Banner.Size.Tablet
            SIZE_MREC -> com.drabenex.caldedex.core.api.Banner.Size.Mrec
            else -> com.drabenex.caldedex.core.api.Banner.Size.Phone
        }
        return bannerSize
    }

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute { function() }
    }

    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute { function() }
    }

    /**
     * This uses the system resources' density rather than the activity's. For example, 50dp at
     * density 3 gives 150f, and the caller truncates the result to an Int.
     */
    private fun toPx(dp: Int): Float {
        val metrics = Resources.getSystem().displayMetrics
        return dp * metrics.density
    }

    /**
     * Assigning new layout parameters makes the view lay out again at the recomputed margins.
     */
    private fun updatePosition() {
        banner.view.layoutParams = getLayoutParams()
    }

    /**
     * The view starts out GONE, and it becomes visible only through onLoaded's reveal or a show
     * call.
     */
    fun create(
        activity: Activity,
        placementId: String,
        bannerSize: Int,
        bannerPosition: Int,
        bannerListener: UnityBannerListener
    ) {
        runOnUiThread {
            position = bannerPosition
            x = 0
            y = 0
            hidden = false
            val size: com.drabenex.caldedex.core.api.Banner.Size = mapToBannerSize(bannerSize)
            banner = com.drabenex.caldedex.core.api.Banner.create(placementId, size)
            banner.listener = BackgroundBannerListener(bannerListener)
            banner.view.visibility = View.GONE
            activityRef = WeakReference(activity)
            // activityRef must be assigned before this line, because getLayoutParams reads the
            // insets through it.
            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * This works the same as the other create method, except that the banner starts at a custom
     * position given as dp offsets from the top-left corner.
     */
    fun create(
        activity: Activity,
        placementId: String,
        bannerSize: Int,
        horizontalPosition: Int,
        verticalPosition: Int,
        bannerListener: UnityBannerListener
    ) {
        runOnUiThread {
            position = POSITION_CUSTOM
            x = horizontalPosition
            y = verticalPosition
            hidden = false
            val size: com.drabenex.caldedex.core.api.Banner.Size = mapToBannerSize(bannerSize)
            banner = com.drabenex.caldedex.core.api.Banner.create(placementId, size)
            banner.listener = BackgroundBannerListener(bannerListener)
            banner.view.visibility = View.GONE
            activityRef = WeakReference(activity)
            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * A second call is a no-op. The view is detached from whatever parent holds it, and the
     * listener is removed from the decor view before the core banner is destroyed.
     */
    fun destroy() {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread
            banner.view.apply {
                val parent = this.parent as? ViewGroup
                parent?.removeView(this)
            }
            activityRef.get()?.window?.decorView?.removeOnLayoutChangeListener(layoutChangeListener)
            destroyed.set(true)
            banner.destroy()
        }
    }

    // Keeps the banner above other content and re-applies its position when the root layout bounds change.
    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, top, right, bottom, prevLeft, prevTop, prevRight, prevBottom ->
        if (destroyed.get()) return@OnLayoutChangeListener
        // This runs on every layout pass. Repositioning happens only when the root bounds actually
        // change, for example after a rotation, and only while the banner is not hidden.
        ensureIsOnTop()
        if (left != prevLeft || right != prevRight || bottom != prevBottom || top != prevTop) {
            if (!hidden) updatePosition()
        }
    }

    /**
     * Marking the banner hidden also stops a load that finishes later from revealing it.
     */
    fun hide() {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread
            hidden = true
            banner.view.visibility = View.GONE
        }
    }

    /**
     * This runs on the caller's thread; before create's posted block has run it returns false.
     */
    fun isReady(): Boolean = ::banner.isInitialized && banner.isReady()

    /**
     * This requires create to have run. A null properties DTO triggers the plain load with no
     * custom properties.
     */
    fun load(customPropertiesDto: CustomPropertiesDto?) {
        runOnUiThread {
            if (customPropertiesDto != null) {
                banner.load(customPropertiesDto.toCustomProperties())
            } else {
                banner.load()
            }
        }
    }

    /**
     * A null value is passed straight through to the core banner.
     */
    fun setAdSpace(adSpace: String?) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread
            banner.adSpace = adSpace
        }
    }

    /**
     * This switches the banner to a custom position and moves it, but it leaves its visibility
     * unchanged.
     */
    fun setPosition(horizontalPosition: Int, verticalPosition: Int) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread
            this.position = POSITION_CUSTOM
            this.x = horizontalPosition
            this.y = verticalPosition
            updatePosition()
        }
    }

    fun show() {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    /**
     * The position is stored without validation.
     */
    fun show(position: Int) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread
            // An unknown value such as 5 is laid out exactly like POSITION_TOP by getLayoutParams.
            this.position = position
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    /**
     * This switches the banner to a custom position, clears the hidden flag and shows the banner
     * at the new offsets.
     */
    fun show(horizontalPosition: Int, verticalPosition: Int) {
        runOnUiThread {
            if (destroyed.get()) return@runOnUiThread
            this.position = POSITION_CUSTOM
            this.x = horizontalPosition
            this.y = verticalPosition
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    /**
     * Pixel insets per side, each defaulting to zero, that getSafeInsets fills in place.
     */
    private data class Insets(
        var top: Int = 0,
        var bottom: Int = 0,
        var left: Int = 0,
        var right: Int = 0
    )

    /**
     * Every callback is handed to the background executor and converted to DTOs there, so
     * UnityBannerListener is called from that executor rather than from the core banner's callback
     * thread.
     */
    inner class BackgroundBannerListener(private val listener: UnityBannerListener) :
        com.drabenex.caldedex.core.api.Banner.Listener {
        override fun onClicked() {
            runOnBackgroundThread { listener.onClicked() }
        }

        override fun onDismissed() {
            runOnBackgroundThread { listener.onDismissed() }
        }

        override fun onFailedToLoad(loadError: LoadError, result: LoadResult?) {
            // A missing load result reaches the listener as null.
            runOnBackgroundThread { listener.onFailedToLoad(loadError.toErrorDto(), result?.let { LoadResultDto.from(it) }) }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread { listener.onFailedToShow(showError.toDto()) }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread { listener.onImpression(ImpressionDataDto.from(impressionData)) }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                // This runs on the background executor, but the visibility check and reveal run
                // on the UI thread. Unless hide() was called first, a finished load makes the
                // banner visible at its current position.
                runOnUiThread {
                    if (!destroyed.get() && !hidden) {
                        banner.view.visibility = View.VISIBLE
                        updatePosition()
                    }
                }
                // This call does not wait for the reveal posted above, so the caller may hear of
                // the load before the view becomes visible.
                listener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }
        }

        override fun onNetworkImpression(loadResult: LoadResult) {
            runOnBackgroundThread {
                listener.onNetworkImpression(loadResult.toInstancesDtoArray(), loadResult.extras)
            }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // Each prebid result is converted in its original order, and an empty list yields
                // an empty array.
                listener.onPrebiddingFinished(result.results.map(PrebidResult::toPrebidResultDto).toTypedArray())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread { listener.onShowed() }
        }
    }

    /**
     * The position values are the ones compared in getLayoutParams. Among the size values, only
     * the tablet and MREC values are mapped specially, and every other value becomes Phone.
     */
    companion object {
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
        const val POSITION_CUSTOM = 2

        const val SIZE_PHONE = 0
        const val SIZE_TABLET = 1
        const val SIZE_MREC = 2
    }
}
