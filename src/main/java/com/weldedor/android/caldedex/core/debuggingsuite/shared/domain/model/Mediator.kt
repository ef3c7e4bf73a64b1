package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

/**
 * A mediator the app uses, with what the suite found out about it: its logo, its adapter's status,
 * its networks' adapter statuses (null where one can't be told) and the debugger it can open.
 */
internal data class Mediator(
    val id: String,
    val name: String,
    val icon: MediatorIcon = MediatorIcon.NONE,
    val adapterStatus: AdapterStatus? = null,
    val networks: List<AdapterStatus?> = emptyList(),
    val debugger: MediatorDebugger? = null,
)
