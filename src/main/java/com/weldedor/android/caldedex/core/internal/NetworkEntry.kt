package com.weldedor.android.caldedex.core.internal

/** A mediation network entry: the partner that the init answer names. */
internal typealias NetworkEntry = Partner
