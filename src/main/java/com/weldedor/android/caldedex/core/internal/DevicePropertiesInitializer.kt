/*
 * Initializes each adapter in AdapterRegistry with the application, in the registry's iteration
 * order.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application

class DevicePropertiesInitializer(private val application: Application) {

    fun initialize() {
        AdapterRegistry.adapters.forEach { adapterSdk ->
            adapterSdk.initialize(application)
        }
    }

}
