package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.presentation

/** One network row of a mediator in the integration report; icon is the logo's address. */
internal data class NetworkInfoUI(
    val name: String,
    val missingAdapter: Boolean,
    val sdkVersion: String?,
    val adapterVersion: String?,
    val icon: String,
)
