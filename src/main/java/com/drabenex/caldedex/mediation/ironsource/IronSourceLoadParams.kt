/*
 * Reads the instance id and optional payload for one IronSource load from the per-request
 * parameter map.
 */
package com.drabenex.caldedex.mediation.ironsource

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError

data class IronSourceLoadParams(
    val instanceId: String,
    val payload: String?
) {
    companion object IronSourceLoadParamsParser {

        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, IronSourceLoadParams> {
            // A value that is present but not a String makes this cast throw instead of returning
            // an error.
            val instanceId = params["instance_id"] as String?
            val payload = params["payload"] as String?

            if (instanceId.isNullOrBlank()) {
                // Missing, empty or blank instance ids all give InvalidConfiguration; payload may
                // be null.
                return error(AdapterLoadError.InvalidConfiguration)
            }
            return success(IronSourceLoadParams(instanceId, payload))
        }
    }

    override fun toString(): String =
        "IronSourceLoadParams(instanceId=$instanceId, payload=$payload)"
}
