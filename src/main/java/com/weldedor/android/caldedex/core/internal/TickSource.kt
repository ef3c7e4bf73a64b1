package com.weldedor.android.caldedex.core.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The app's visibility, from the process lifecycle: VIEW_VISIBLE while one of its activities is
 * started, VIEW_HIDDEN otherwise. Collect it on the main thread.
 */
internal class TickSource {
    val flow: Flow<ViewabilityChangeSource> = callbackFlow {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, _ ->
            trySend(
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) ViewabilityChangeSource.VIEW_VISIBLE
                else ViewabilityChangeSource.VIEW_HIDDEN,
            )
        }
        lifecycle.addObserver(observer)
        awaitClose { lifecycle.removeObserver(observer) }
    }.distinctUntilChanged()
}
