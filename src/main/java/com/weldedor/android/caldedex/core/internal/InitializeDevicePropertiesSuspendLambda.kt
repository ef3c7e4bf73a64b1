/*
 * If the toggle allows it, resets the adapter registry, builds device properties on the IO
 * dispatcher, then starts device initialization in the caller's scope.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.initializeDeviceProperties(
    activity: Activity,
    initializer: DefaultSettingsInitializer,
) {
    if (!CaldeDexToggles.devicePropertiesEnabled) {
        return
    }
    val activityApplication = activity.applicationContext as Application
    // The list is the default adapters plus the stats sink.
    AdapterRegistry.adapters = AdapterRegistry.defaultAdapters + AdapterRegistry.statsSink
    withContext(Dispatchers.IO) {
        DevicePropertiesInitializer(activityApplication)
    }
    // Runs as a child coroutine, so this function returns without waiting for initializeDevice.
    launch {
        initializer.initializeDevice(activity)
    }
}
