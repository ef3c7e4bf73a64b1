package com.weldedor.android.caldedex.core.internal

import android.app.Application
import java.util.concurrent.ConcurrentHashMap

/** The registry's own source: properties that other parts of the SDK put in while it runs. */
class DevicePropertyAggregator : DeviceInfoSource {

    val properties: MutableMap<String, Any> = ConcurrentHashMap()

    override fun initialize(application: Application) {
    }

    override fun collect(level: InfoLevel): Map<String, *> = properties.toMap()

    override fun close() {
    }
}
