/*
 * Declares suspending setup for a mediation network: initialize from a parameter map, context and
 * weakly held activity, or query readiness; failures return as AdapterLoadError in Either.
 */
package com.drabenex.caldedex.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

interface InitializableNetwork {
    suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit>
    suspend fun isInitialized(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean>
}
