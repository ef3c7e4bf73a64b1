package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.MediatorIcon

/** One mediator of the integration report, with its networks. */
internal data class MediationInfoUI(
    val name: String,
    val sdkVersion: String?,
    val adapterVersion: String?,
    val missingAdapter: Boolean,
    val icon: MediatorIcon,
    val network: List<NetworkInfoUI>,
    val debugger: MediatorDebugger?,
)
