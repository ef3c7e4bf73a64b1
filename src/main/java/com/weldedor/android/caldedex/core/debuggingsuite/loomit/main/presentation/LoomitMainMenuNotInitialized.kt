package com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Stands in before the SDK is initialized: no forced test, nothing loading, and every call does nothing. */
internal class LoomitMainMenuNotInitialized : LoomitMainMenuContract {
    override val forcedAbTest: Flow<ForcedABTestUI?> = flowOf(null)
    override val isLoading: Flow<Boolean> = flowOf(false)

    override fun onResume() {}
    override fun onCleared() {}
    override suspend fun resetABTest(abTestId: Int) {}
}
