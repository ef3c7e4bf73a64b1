package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

/** A placement and the name the app's dashboard gives it. */
internal data class Placement(val id: String, val name: String)
