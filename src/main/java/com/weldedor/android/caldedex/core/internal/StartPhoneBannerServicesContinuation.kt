/*
 * A suspendable no-argument action that calls startPhoneBannerServices on the stored initializer
 * with two null arguments.
 */
package com.weldedor.android.caldedex.core.internal

// Re-enters startPhoneBannerServices when resumed.
private class StartPhoneBannerServicesContinuation(
    private val outer: AdRepositoryInitializer
) : suspend () -> Unit {
    override suspend fun invoke() {
        outer.startPhoneBannerServices(null, null)
    }
}
