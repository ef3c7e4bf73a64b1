/*
 * Models the ways an adapter load can fail as a closed set, each with a numeric code and a short
 * name in message; toString returns that name, except RequestFailed, which also lists its adapter
 * code, error name and reason.
 */
package com.drabenex.caldedex.core.domain.mediation.errors

sealed class AdapterLoadError private constructor(val code: Int, val message: String) {

    /**
     * InitTimeout and Timeout both use code 2, so the code alone does not tell them apart; compare
     * the instance or message.
     */
    object InitTimeout : AdapterLoadError(2, "InitTimeout") {}
    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : AdapterLoadError(1, "RequestFailed") {

        override fun toString(): String {
            return buildString {
                append(message)
                append(" {")
                append("adapterCode: $adapterCode, ")
                append("errorName: $errorName, ")
                append("reason: ", reason)
                append("}")
            }
        }
    }

    object Timeout : AdapterLoadError(2, "Timeout") {}
    object Initialization : AdapterLoadError(3, "Initialization") {}
    object ReInitialization : AdapterLoadError(6, "ReInitialization") {}
    object InvalidConfiguration : AdapterLoadError(4, "InvalidConfiguration") {}
    object InvalidClassname : AdapterLoadError(5, "InvalidClassname") {}
    object UnsupportedType : AdapterLoadError(7, "UnsupportedType") {}
    /**
     * Skipped and Blocked are classes because each carries a free-text reason, so match them with
     * is.
     */
    class Skipped(val reason: String) : AdapterLoadError(8, "Skipped") {}
    class Blocked(val reason: String) : AdapterLoadError(10, "Blocked") {}
    object Unexpected : AdapterLoadError(9, "Unexpected") {}

    override fun toString(): String {
        return message
    }
}
