/*
 * Exposes static entry points that create, place, show and hide banner views from the core ad SDK
 * on top of an activity's content. Every public call except isReady and createAdaptiveSize posts
 * its work to the main-thread executor. Creation stores the activity in a weak reference,
 * registers the banner with the SDK, then attaches its view hidden through addContentView. The
 * view is placed either by top/bottom gravity or by dp offsets from the top-left. Margins come
 * from getSafeInsets, which reads the stored activity, so a create call must run before any
 * positioning call. Listeners are wrapped together with the background executor before
 * registration.
 */
package com.weldedor.android.caldedex.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.DisplayCutout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowInsets
import android.widget.FrameLayout
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.caldedex.core.api.Banner
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import kotlin.math.max

@Suppress("TooManyFunctions")
object BannerAdsProxy {
    /**
     * Margins in pixels; they start at zero and are only filled by the setInsets extensions.
     */
    private data class Insets(
        var top: Int = 0,
        var bottom: Int = 0,
        var left: Int = 0,
        var right: Int = 0,
    )

    /**
     * Integer codes supplied by the caller; any unrecognised value maps to Phone.
     */
    private const val SIZE_PHONE = 0
    private const val SIZE_TABLET = 1
    private const val SIZE_MREC = 2

    /**
     * Only POSITION_BOTTOM is ever compared, so every other value, including 0, means top.
     */
    private const val POSITION_TOP = 0
    private const val POSITION_BOTTOM = 1

    /**
     * Written by every create task and read by getSafeInsets. The weak reference does not keep the
     * activity alive; once it is collected, insets fall back to zero.
     */
    private lateinit var activityRef: WeakReference<Activity>

    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    /**
     * The wrapper is built with the background executor at registration time.
     */
    @JvmStatic
    fun addListener(listener: UnityBannerAdsListener) = runAsyncOnMainThread {
        CaldeDexAds.banner.addListener(BannerAdsBackgroundListener(listener, backgroundThreadExecutor))
    }

    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, position: Int) =
        runAsyncOnMainThread {
            // Replaces any earlier activity, so insets are always read from the activity of the
            // most recent create call.
            activityRef = WeakReference(activity)

            CaldeDexAds.banner.create(placementId, mapToBannerSize(size))

            attachBanner(activity, placementId, position)
        }

    @JvmStatic
    fun createAdaptive(activity: Activity, placementId: String, maxWidth: Int, position: Int) =
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)

            // A negative maxWidth means no limit: -1 becomes null, while 0 and 320 pass through
            // unchanged.
            val maxWidthOrNull = if (maxWidth >= 0) maxWidth else null
            val adaptiveSize = Banner.Size.Adaptive.create(activity, maxWidthOrNull)

            CaldeDexAds.banner.create(placementId, adaptiveSize)

            attachBanner(activity, placementId, position)
        }

    @JvmStatic
    fun isReady(placementId: String): Boolean = CaldeDexAds.banner.isReady(placementId)

    @JvmStatic
    fun load(placementId: String) = runAsyncOnMainThread {
        CaldeDexAds.banner.load(placementId)
    }

    @JvmStatic
    fun setAdSpace(placementId: String, adSpace: String?) = runAsyncOnMainThread {
        CaldeDexAds.banner.setAdSpace(placementId, adSpace)
    }

    @JvmStatic
    fun setPosition(placementId: String, position: Int) =
        runAsyncOnMainThread {
            // Does nothing if the SDK has no view for the placement. Otherwise it replaces the
            // params with freshly computed safe-inset margins and shows the view.
            CaldeDexAds.banner.getView(placementId)?.apply {
                layoutParams = getLayoutParams(position)
                visibility = View.VISIBLE
            }
        }

    @JvmStatic
    fun show(placementId: String) = runAsyncOnMainThread{
        makeBannerVisible(placementId)
    }

    @JvmStatic
    fun show(placementId: String, position: Int) = runAsyncOnMainThread{
        // setPosition posts a further task through the same executor and also sets the view
        // visible itself.
        setPosition(placementId, position)
        makeBannerVisible(placementId)
    }

    private fun attachBanner(activity: Activity, placementId: String, position: Int) {
        CaldeDexAds.banner.getView(placementId)?.apply {
            // Starts hidden; a later show or setPosition makes it visible.
            visibility = View.GONE

            // A view that already has a parent is only hidden, not re-added. Repeated creates for
            // one placement therefore neither add it twice nor register a second layout listener.
            if (parent == null) {
                val layoutParams = getLayoutParams(position)
                activity.addContentView(this, layoutParams)
                // The root view's layout-change listener receives this banner view and is
                // registered once per attach.
                activity.window.decorView.rootView
                    .addOnLayoutChangeListener(BannerOnTopHierarchyLayoutChangeListener(this))
            }
        }
    }

    private fun makeBannerVisible(placementId: String) {
        CaldeDexAds.banner.getView(placementId)
            ?.apply { visibility = View.VISIBLE }
    }

    private fun mapToBannerSize(size: Int): Banner.Size = when (size) {
        SIZE_MREC -> Banner.Size.Mrec
        SIZE_PHONE -> Banner.Size.Phone
        SIZE_TABLET -> Banner.Size.Tablet
        else -> Banner.Size.Phone
    }

    private fun getLayoutParams(position: Int): FrameLayout.LayoutParams {
        val insets: Insets = getSafeInsets()

        // The banner is always centred horizontally and is pinned to the bottom only for
        // POSITION_BOTTOM.
        return FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            .apply { gravity = if (position == POSITION_BOTTOM) Gravity.BOTTOM.or(Gravity.CENTER_HORIZONTAL) else Gravity.TOP.or(Gravity.CENTER_HORIZONTAL) }
            .apply {
                // Below API 35 all four margins take the insets, which are then filled only from
                // the cutout. From API 35 only the anchored edge gets its vertical inset. For
                // example, a bottom banner with top 80 and bottom 48 gets bottomMargin 48 and
                // topMargin 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    topMargin = insets.top
                    leftMargin = insets.left
                    rightMargin = insets.right
                    bottomMargin = insets.bottom
                } else {
                    if (position == POSITION_BOTTOM) {
                        bottomMargin = insets.bottom
                        topMargin = 0
                    } else {
                        topMargin = insets.top
                        bottomMargin = 0
                    }
                    leftMargin = insets.left
                    rightMargin = insets.right
                }
            }
    }

    /**
     * x and y are dp offsets from the top-left. They are converted to pixels, truncated, and
     * clamped to at least the left and top insets. For example, x=10 at density 2.75 gives 27 px,
     * which rises to 40 if the left inset is 40.
     */
    private fun getLayoutParamsCustom(x: Int, y: Int): FrameLayout.LayoutParams {
        val insets: Insets = getSafeInsets()

        return FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            .apply {
                gravity = Gravity.TOP.or(Gravity.LEFT)
                leftMargin = x.toPx().toInt()
                topMargin = y.toPx().toInt()

                if (leftMargin < insets.left) leftMargin = insets.left

                if (topMargin < insets.top) topMargin = insets.top

                rightMargin = insets.right
                bottomMargin = insets.bottom
            }
    }

    /**
     * Uses the system display density, not the activity's resources.
     */
    private fun Int.toPx(): Float = this * Resources.getSystem().displayMetrics.density

    // Combines system bar insets (API 35+) with the display cutout's safe area.
    private fun getSafeInsets(): Insets {
        val insets = Insets()

        // Below API 28 every inset stays zero. They also stay zero when the activity is gone or
        // the decor view has no root insets yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activityRef.get()?.let { activity ->
                activity.window.decorView.rootWindowInsets?.let { windowInsets ->
                    insets.setInsetsAbove51(windowInsets)

                    // Cutout values can only raise each edge through max, never lower it.
                    windowInsets.displayCutout?.let { cutout ->
                        insets.setInsetsAbove28(cutout)
                    }
                }
            }
        }
        return insets
    }

    private fun Insets.setInsetsAbove28(cutout: DisplayCutout) {
        top = max(top, cutout.safeInsetTop)
        left = max(left, cutout.safeInsetLeft)
        bottom = max(bottom, cutout.safeInsetBottom)
        right = max(right, cutout.safeInsetRight)
    }

    private fun Insets.setInsetsAbove51(windowInsets: WindowInsets) {
        // Before API 35 the insets are left untouched. From 35 each edge takes the larger of the
        // system-bar value and the status- or navigation-bar value, overwriting what was there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val systemBars = windowInsets.getInsets(WindowInsets.Type.systemBars())
            val navigationBars = windowInsets.getInsets(WindowInsets.Type.navigationBars())
            val statusBars = windowInsets.getInsets(WindowInsets.Type.statusBars())

            top = max(systemBars.top, statusBars.top)
            left = max(systemBars.left, navigationBars.left)
            bottom = max(systemBars.bottom, navigationBars.bottom)
            right = max(systemBars.right, navigationBars.right)
        }
    }

    /**
     * The caller returns before the work runs, so the expression-bodied public wrappers return
     * Unit.
     */
    private fun runAsyncOnMainThread(function: () -> Unit){
        mainThreadExecutor.execute(function)
    }

    @JvmStatic
    fun hide(placementId: String) {
        runAsyncOnMainThread {
            CaldeDexAds.banner.getView(placementId)?.apply {
                visibility = View.GONE
            }
        }
    }

    @JvmStatic
    fun createAdaptiveSize(activity: Activity, maxWidth: Int): Banner.Size {
        val maxWidthOrNull = if (maxWidth >= 0) maxWidth else null
        return Banner.Size.Adaptive.create(activity, maxWidthOrNull)
    }

    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, x: Int, y: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)

            CaldeDexAds.banner.create(placementId, mapToBannerSize(size))

            attachBanner(activity, placementId, x, y)
        }
    }

    @JvmStatic
    fun createAdaptive(activity: Activity, placementId: String, maxWidth: Int, x: Int,y: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)

            val maxWidthOrNull = if (maxWidth >= 0) maxWidth else null
            val adaptiveSize = Banner.Size.Adaptive.create(activity, maxWidthOrNull)

            CaldeDexAds.banner.create(placementId, adaptiveSize)

            attachBanner(activity, placementId, x, y)
        }
    }

    /**
     * Same once-only attach as the gravity overload, but placed by dp offsets.
     */
    private fun attachBanner(activity: Activity, placementId: String, x: Int, y: Int) {
        CaldeDexAds.banner.getView(placementId)?.apply {
            visibility = View.GONE

            if (parent == null) {
                val layoutParams = getLayoutParamsCustom(x,y)
                activity.addContentView(this, layoutParams)
                activity.window.decorView.rootView
                    .addOnLayoutChangeListener(BannerOnTopHierarchyLayoutChangeListener(this))
            }
        }
    }

    @JvmStatic
    fun setPosition(placementId: String, x:Int, y:Int)  =
        runAsyncOnMainThread {
            CaldeDexAds.banner.getView(placementId)?.apply {
                // Margins are recomputed from the current insets on every call.
                layoutParams = getLayoutParamsCustom(x, y)
                visibility = View.VISIBLE
            }
        }

    @JvmStatic
    fun show(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            setPosition(placementId, x, y)
            makeBannerVisible(placementId)
        }
    }
}
