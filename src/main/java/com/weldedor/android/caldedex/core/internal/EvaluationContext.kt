/*
 * Immutable bundle of a current Date, a session id and a rolling-window Duration.
 */
package com.weldedor.android.caldedex.core.internal

import java.util.Date
import kotlin.time.Duration

internal data class EvaluationContext internal constructor(
    val now: Date,
    val sessionId: String,
    val rollingWindowLimit: Duration,
)
