/*
 * Invoked like a function, it schedules work through the service locator's work manager provider.
 */
package com.weldedor.android.caldedex.core.internal

internal class DiComponentStartWithJob {
    suspend operator fun invoke() {
        ServiceLocator.workManagerProvider.value.schedule()
    }
}
