package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.AppEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface

/** Records a tracked app event in the health check. */
internal class AppEventLogger {
    fun log(event: AppEvent) = HealthCheck.eventTracked(SdkInterface.Simplified, event)
}
