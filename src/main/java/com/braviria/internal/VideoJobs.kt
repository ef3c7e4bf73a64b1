package com.braviria.internal

import kotlinx.coroutines.flow.filterIsInstance

/** Hands the model's video events to the video bridge as its commands, for as long as the model lives. */
internal suspend fun CollectEventsJob(viewModel: AdViewModel, bridge: AptVideoJsBridge) {
    viewModel.eventFlow.collect(CommandDispatcher(bridge))
}

/** Keeps the model's player state, which the video bridge mirrors to the page, from the player's state events. */
@Suppress("UNUSED_PARAMETER")
internal suspend fun CollectStateJob(viewModel: AdViewModel, bridge: AptVideoJsBridge) {
    viewModel.eventFlow.filterIsInstance<PlayerStateEvent>().collect { viewModel.playerStates.value = it }
}
