package com.weldedor.android.caldedex.core.internal

/**
 * Never reports running, and fetch and startBlock do nothing.
 */
internal class NoOpSettingsService : AdStarter {
    override fun isRunning(): Boolean = false
    override suspend fun fetch() {}
    override suspend fun startBlock() {}
}
