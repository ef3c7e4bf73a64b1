/*
 * Carries retry counts and millisecond wait totals under Gson JSON key names; delay_max is the
 * only nullable field and may be absent.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class AdRepoRetryDto(
    @SerializedName("activations") private val activations: Long,
    @SerializedName("wait_total") private val waitTotalMillis: Long,
    @SerializedName("wait_while_empty") private val waitWhileEmptyMillis: Long,
    @SerializedName("delay_max") private val delayMaxMillis: Long?,
    @SerializedName("resets") private val resets: Long,
)
