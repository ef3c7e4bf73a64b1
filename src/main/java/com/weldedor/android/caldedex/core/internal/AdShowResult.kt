package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError

/**
 * Result of an ad display attempt. Will be one of:
 * - [AdShowResult.Clicked]
 * - [AdShowResult.Dismissed]
 * - [AdShowResult.FailedToShow]
 * - [AdShowResult.ImpressionRecorded]
 * - [AdShowResult.Shown]
 */
sealed class AdShowResult {
    object Shown : AdShowResult()
    object Clicked : AdShowResult()
    object Dismissed : AdShowResult()
    /**
     * Impression info may be null. The constructor is internal, so only this module creates
     * impression results.
     */
    class ImpressionRecorded internal constructor(val impressionInfo: AdapterImpressionInfo?) : AdShowResult()
    /**
     * This is a data class, so two failures with equal errors compare equal. ImpressionRecorded
     * compares by identity.
     */
    data class FailedToShow(val adapterShowError: AdapterShowError) : AdShowResult()
}
