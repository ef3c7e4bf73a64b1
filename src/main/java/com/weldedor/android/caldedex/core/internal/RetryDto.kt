/*
 * Holds retry settings read by Gson and turns them into a RetryPolicy, with value equality over
 * its three fields.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

class RetryDto {
    /**
     * Keys missing from the JSON leave these fields at 0, since Gson starts from the no-arg
     * constructor.
     */
    @SerializedName("initial_delay_millis")
    private var initialDelayMillis: Long = 0

    @SerializedName("limit")
    private var limit: Int = 0

    @SerializedName("base")
    private var base: Int = 0

    fun toRetryPolicy() = RetryPolicy(
        initialDelayMillis = initialDelayMillis,
        limit = limit,
        base = base
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RetryDto) return false

        if (initialDelayMillis != other.initialDelayMillis) return false
        if (limit != other.limit) return false
        return base == other.base
    }

    /**
     * Combines the fields with multiplier 31, matching equals; for example 100, 3 and 2 give 31 *
     * (31 * 100 + 3) + 2 = 96195.
     */
    override fun hashCode(): Int {
        var result = initialDelayMillis.hashCode()
        result = 31 * result + limit
        result = 31 * result + base
        return result
    }

    override fun toString(): String =
        "RetryDTO(initialDelayMillis=$initialDelayMillis, limit=$limit, base=$base)"
}
