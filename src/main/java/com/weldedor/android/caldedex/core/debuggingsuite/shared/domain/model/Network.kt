package com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model

/** A network the suite lists, with the address of its logo. */
internal data class Network(val id: String, val name: String, val imageUrl: String)
