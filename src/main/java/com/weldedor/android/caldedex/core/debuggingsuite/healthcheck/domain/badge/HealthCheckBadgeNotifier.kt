/*
 * Functional interface taking a HealthCheckState, so a lambda can implement the notifier.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.badge

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState

internal fun interface HealthCheckBadgeNotifier {
    fun notifyIfNeeded(state: HealthCheckState)
}
