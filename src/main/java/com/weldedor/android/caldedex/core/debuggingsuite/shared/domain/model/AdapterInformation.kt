/*
 * Pairs an adapter id with a list of class names.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

internal data class AdapterInformation(val id: String, val classnames: List<String>)
