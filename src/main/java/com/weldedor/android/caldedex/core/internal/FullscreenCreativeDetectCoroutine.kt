/*
 * Looks up the activity window's root view and, if it exists, runs the detector's JSON and WebView
 * creative checks on it, each gated by its own toggle. If there is no root view, it logs a warning
 * and no check runs.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.view.View
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

private suspend fun detectFullscreenCreative(activity: Activity, detector: FullscreenCreativeDetector) {
    val rootView = activity.window?.decorView?.rootView
    if (rootView == null) {
        CaldeDexLogger.warning(FullscreenCreativeDetector.detectorTag) { detector.withPrefix("No root view found") }
        return
    }

    CaldeDexLogger.info(FullscreenCreativeDetector.detectorTag) { detector.withPrefix("Detecting for ${detector.adInfo.adType}-${detector.adInfo.placementId}, class ${rootView.javaClass.simpleName}, iid: ${detector.adInfo.instanceId}") }

    // Both toggles can be on at once; then checkCreative runs first and detectCreative runs
    // second, on the same root view.
    if (CaldeDexToggles.fullscreenCreativeDetectorJson) {
        CaldeDexLogger.info(FullscreenCreativeDetector.detectorTag) { detector.withPrefix("Will detect json") }
        detector.checkCreative(rootView)
    }

    if (CaldeDexToggles.fullscreenCreativeDetectorWebView) {
        CaldeDexLogger.info(FullscreenCreativeDetector.detectorTag) { detector.withPrefix("Will detect WebView") }
        detector.detectCreative(rootView)
    }
}
