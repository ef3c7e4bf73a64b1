package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope

/** The first read of the stored IAB values, launched when the store is made. */
class PrivacyStateLoader(
    private val dataSource: PrivacyDataSource,
    private val listener: PrivacyStateListener,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.onChanged(dataSource.preferences)
    }
}
