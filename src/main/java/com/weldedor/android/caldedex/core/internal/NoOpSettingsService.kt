/*
 * An AdStarter that never fetches, never reports running, and does nothing.
 */
package com.weldedor.android.caldedex.core.internal

internal class NoOpSettingsService : AdStarter {
    override val isRunning: Boolean = false
    override suspend fun start() {}
    override suspend fun startBlock() {}
}
