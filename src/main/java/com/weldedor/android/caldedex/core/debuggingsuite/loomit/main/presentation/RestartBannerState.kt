package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation

/**
 * What the A/B test banner asks of the user: nothing, a restart to apply a forced group, or a
 * restart to go back to the original group after a reset.
 */
internal enum class RestartBannerState {
    NONE,
    AFTER_FORCE_SET,
    AFTER_RESET,
}
