/*
 * A named test group carrying an integer percent and its list of mediator icons.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

internal data class ABGroup(val name: String, val percent: Int, val mediators: List<MediatorIcon>)
