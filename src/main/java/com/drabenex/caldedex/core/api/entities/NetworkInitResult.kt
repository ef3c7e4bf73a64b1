/*
 * Records how initializing a named network turned out. Success carries only the name, while
 * Failure also carries an InstanceError. The companion's create builds one from an Either result,
 * passing the AdapterLoadError through AdapterLoadErrorMapper.
 */
package com.drabenex.caldedex.core.api.entities

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper

sealed class NetworkInitResult(val name: String) {
    class Failure(name: String, val error: InstanceError) : NetworkInitResult(name)
    class Success(name: String) : NetworkInitResult(name)

    companion object {
        fun create(name: String, either: Either<AdapterLoadError, Unit>): NetworkInitResult {
            // Any value other than Either.Success is taken to be Either.Error and cast to reach
            // its error.
            return if (either is Either.Success)
                Success(name)
            else
                Failure(
                    name,
                    AdapterLoadErrorMapper.map((either as Either.Error).error)
                )
        }
    }
}
