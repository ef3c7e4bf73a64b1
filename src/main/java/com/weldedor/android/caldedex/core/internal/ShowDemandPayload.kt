package com.weldedor.android.caldedex.core.internal

/** The show calls a format's ad repository had no ad for. */
internal data class ShowDemandPayload(val emptyAttempts: Long)
