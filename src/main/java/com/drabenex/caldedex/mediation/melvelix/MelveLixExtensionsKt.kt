/*
 * Converts LevelPlay and IronSource ad data into the mediation core's types and wraps a few
 * LevelPlay utilities. Revenue values become eCPM by multiplying by 1000, and the validity checks
 * depend on MelveLixRuntimeSettings.adValidationEnabled. Banner sizes map onto LevelPlayAdSize.
 * When the runtime setting is off, the test suite launcher sets a flag in TestSuitePrefs instead
 * of launching.
 */
@file:JvmName("MelveLixExtensionsKt")

package com.drabenex.caldedex.mediation.melvelix

import android.app.AlertDialog
import android.content.Context
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.ExpirationReason
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.LinkedHashMap

/**
 * Multiplies as a Double before converting to Float; for example, revenue 0.0025 gives 2.5.
 */
internal fun LevelPlayAdInfo.getEcpm() = (revenue * 1000).toFloat()
internal fun AdInfo.getEcpm() = (revenue * 1000).toFloat()

/**
 * Reports invalid only when validation is enabled and the network name is blank; with validation
 * off, every ad passes.
 */
internal fun LevelPlayAdInfo.isInvalid(): Boolean {
    val validationEnabled = MelveLixRuntimeSettings.adValidationEnabled
    return validationEnabled && adNetwork.isBlank()
}

internal fun AdInfo.isInvalid(): Boolean {
    val validationEnabled = MelveLixRuntimeSettings.adValidationEnabled
    return validationEnabled && adNetwork.isBlank()
}

/**
 * Missing revenue counts as 0, giving ecpm 0.0, and reported_sub_network is added only when
 * adNetwork is non-null. Here the revenue is converted to Float before the multiplication.
 */
internal fun LevelPlayImpressionData.toAdapterImpressionInfo() =
    AdapterImpressionInfo(
        ecpm = (revenue?.toFloat() ?: 0.0f) * 1000.0f,
        extras = adNetwork?.let { mapOf("reported_sub_network" to it) } ?: emptyMap(),
    )

/**
 * Accepts a null AdInfo, which yields ecpm 0.0 and empty extras.
 */
internal fun AdInfo?.toAdapterImpressionInfo() =
    AdapterImpressionInfo(
        ecpm = this?.getEcpm() ?: 0.0f,
        extras = LinkedHashMap<String, Any>().apply {
            this@toAdapterImpressionInfo?.adNetwork?.let { put("reported_sub_network", it) }
        },
    )

/**
 * Wraps the reason as BlockedByAdQuality and copies extras with toMap, leaving extras null when
 * there are none.
 */
internal fun AdQualityAdBlockedInfo.toAdapterExpirationInfo() =
    AdapterExpirationInfo(
        reason = ExpirationReason.BlockedByAdQuality(reason),
        extras = this.extras?.toMap()
    )

/**
 * Null gives an empty map; for example, 3.5f gives a map of reported_ecpm to 3.5.
 */
internal fun Float?.toExtrasMap(): Map<String, Any> = this?.let { mapOf("reported_ecpm" to it) } ?: emptyMap()

/**
 * Phone, Tablet and Mrec map directly, and any BannerSize not listed falls back to BANNER.
 */
internal fun BannerSize.toMelveLixAdSize(context: Context): LevelPlayAdSize? =
    when (this) {
        BannerSize.Phone -> LevelPlayAdSize.BANNER
        BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
        BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
        is BannerSize.Adaptive -> when (val maxWidth = maxWidth) {
            null -> LevelPlayAdSize.createAdaptiveAdSize(context)
            else -> LevelPlayAdSize.createAdaptiveAdSize(context, maxWidth)
        }

        else -> LevelPlayAdSize.BANNER
    }

/**
 * When the setting is on, the suite launches at once with the application context. Otherwise the
 * flag is stored and a dialog tells the user to reopen the app before the suite can launch.
 */
internal fun openIntegrationTestSuite(context: Context) {
    when (MelveLixRuntimeSettings.integrationTestSuiteEnabled) {
        true -> LevelPlay.launchTestSuite(context.applicationContext)
        false -> {
            TestSuitePrefs.enableTestSuite(context)
            AlertDialog.Builder(context)
                .setTitle("LevelPlay Test Suite")
                .setMessage("You need to reopen the app to launch the Test Suite.")
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}

internal fun validateIntegration(context: Context) = LevelPlay.validateIntegration(context)
/**
 * Each field is interpolated through its toString, so null fields appear as the text null.
 */
internal fun LevelPlayNativeAd.x3mDescription(): String =
    "title: $title, " +
            "advertiser: $advertiser, " +
            "body: $body, " +
            "callToAction: $callToAction, " +
            "icon: $icon }"
