/*
 * Display model pairing an A/B test id and group with its mediator icons.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.main.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.MediatorIcon

internal data class ForcedABTestUI(
    val abTestId: Int,
    val group: String,
    val mediators: List<MediatorIcon>,
)
