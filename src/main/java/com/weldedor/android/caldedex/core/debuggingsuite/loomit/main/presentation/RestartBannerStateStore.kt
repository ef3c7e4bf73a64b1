package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Keeps the banner's state for the process, so it outlives the menu until the app restarts. */
internal object RestartBannerStateStore {
    private val mutableState = MutableStateFlow(RestartBannerState.NONE)
    val state: StateFlow<RestartBannerState> = mutableState.asStateFlow()

    fun setState(state: RestartBannerState) {
        mutableState.value = state
    }

    fun clear() {
        mutableState.value = RestartBannerState.NONE
    }
}
