package com.weldedor.android.caldedex.core.internal

import android.os.Build
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The init request's device part is built from what the registered device-info sources report. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoCollectorTest {

    @Test
    fun theDevicePartCarriesTheSourcesKeys() {
        val application = RuntimeEnvironment.getApplication()
        AdapterRegistry.adapters = AdapterRegistry.defaultAdapters + AdapterRegistry.statsSink
        DevicePropertiesInitializer(application).initialize()

        val device = runBlocking { DeviceInfoCollector(AdvertisingIdRetrieverLambda(application)) { it }.collectDeviceInfo() }

        assertEquals(Build.MODEL, device.model)
        assertEquals(Build.HARDWARE, device.hwv)
        assertEquals(Build.VERSION.RELEASE, device.osv)
        // The screen keys come at the hardware source's own level; a phone-sized portrait screen.
        assertTrue(device.ppi > 0 && device.h > device.w && device.w > 0)
        assertEquals("portrait", device.orientation)
        assertEquals("phone", device.deviceType)
        assertNotEquals(-1, device.memoryTotal)
        assertEquals("unavailable", device.connectionType)
        AdapterRegistry().close()
    }
}
