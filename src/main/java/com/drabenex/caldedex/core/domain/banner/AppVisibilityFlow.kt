package com.drabenex.caldedex.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.weldedor.android.caldedex.core.internal.AppLifecycleState
import com.weldedor.android.caldedex.core.internal.TickSource
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

/**
 * This method will control the lifecycle observer scope so it can be aware when the app go to background
 *
 * @property owner the lifecycle owner that provides the lifecycle to observe
 *
 */
internal suspend fun ProducerScope<AppLifecycleState>.observeAppVisibility(owner: LifecycleOwner, visibilitySource: TickSource) {
    val visibilityObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            trySendBlocking(AppLifecycleState.Foreground)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            trySendBlocking(AppLifecycleState.Background)
        }
    }
    // Register before reading the current state so a change in between is still emitted.
    owner.lifecycle.addObserver(visibilityObserver)
    val initialVisibility = if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        AppLifecycleState.Foreground
    } else {
        AppLifecycleState.Background
    }
    // Send the state read here so collectors get a value even when no lifecycle event fires.
    trySendBlocking(initialVisibility)
    // Suspends until the channel closes, then detaches the observer so the owner no longer holds
    // it.
    awaitClose { owner.lifecycle.removeObserver(visibilityObserver) }
}
