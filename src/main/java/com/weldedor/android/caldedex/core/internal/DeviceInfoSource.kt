package com.weldedor.android.caldedex.core.internal

import android.app.Application

/** One source of device properties kept in AdapterRegistry. */
interface DeviceInfoSource {
    /** Called once by DevicePropertiesInitializer with the app, before the source is read. */
    fun initialize(application: Application)

    /** The source's keys and values at the given level; UNSET means the source's own default. */
    fun collect(level: InfoLevel): Map<String, *>

    fun close()
}
