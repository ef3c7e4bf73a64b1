/*
 * Lists the ways showing an ad can fail, each with a numeric code and a short name.
 */
package com.drabenex.caldedex.core.domain.mediation.errors

sealed class AdapterShowError private constructor(val code: Int, val message: String) {

    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : AdapterShowError(1, "ShowFailed") {}

    data class Blocked(val reason: String) : AdapterShowError(2, "Blocked") {}
}
