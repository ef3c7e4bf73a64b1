/*
 * Calls destroy on the loadable, then returns success wrapping Unit.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable

internal fun destroyAdapter(loadable: Loadable): Either<Nothing, Unit> {
    loadable.destroy()
    return success(Unit)
}
