package com.braviria

import com.braviria.internal.BraviriaSdk
import com.braviria.internal.IdType
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import games.my.mrgs.MRGSDevice
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK's device ids: the services SDK's OpenUDID (its class is in the app), none where a service gives none. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {
    @Test
    fun idsComeFromTheServicesThatAreThere() {
        AppHost.start()
        val openUdid = AtomicReference<String>()
        MRGSDevice.getInstance().getOpenUDID { openUdid.set(it) }
        AdSdkHost.await { openUdid.get() }

        val ids = (Braviria.instance as BraviriaSdk).identifiers
        assertTrue(ids.isProviderAvailable(IdType.MRGS_DEVICE_ID))
        assertEquals(openUdid.get(), runBlocking { ids.getOrRequestId(IdType.MRGS_DEVICE_ID) }!!.id)
        // The host has no Play services, so there is no advertising id; the device settings hold none for AFID.
        assertFalse(ids.isProviderAvailable(IdType.GAID))
        assertNull(runBlocking { ids.getOrRequestId(IdType.GAID) })
        assertFalse(ids.isProviderAvailable(IdType.AFID))
        assertNull(runBlocking { ids.getOrRequestId(IdType.AFID) })
    }
}
