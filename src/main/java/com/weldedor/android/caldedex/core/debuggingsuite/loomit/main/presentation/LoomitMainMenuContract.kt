package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.flow.Flow

/** The Loomit menu's A/B test banner: the test whose group is forced, if any, and whether it is loading. */
internal interface LoomitMainMenuContract {
    val forcedAbTest: Flow<ForcedABTestUI?>
    val isLoading: Flow<Boolean>

    /** Reads the forced test again, as the menu comes back to the front. */
    fun onResume()
    fun onCleared()

    /** Drops the forced group of the test, so the user's own group applies again. */
    suspend fun resetABTest(abTestId: Int)
}
