package com.weldedor.android.caldedex.core.internal

import java.util.UUID

/** Makes the ids of the error reports' requests. */
internal object IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
