package com.weldedor.android.caldedex.core.internal

/**
 * Other code can only read these fields. usd is 0.0 and context is null until they are set.
 */
class RevenueInfo {
    @u5.c_2("usd")
    var usd: Double = 0.0
        private set

    @u5.c_2("context")
    var context: UserContextDto? = null
        private set
}
