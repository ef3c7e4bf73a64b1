package com.braviria

import com.braviria.internal.BraviriaSdk
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** After the start, the device info holds the store country that Play Billing's billing config gives. */
@RunWith(RobolectricTestRunner::class)
class StoreCountryTest {
    @Test
    fun storeCountryComesFromBilling() {
        Locale.setDefault(Locale("fr", "CA"))
        AppHost.start()
        val store = (Braviria.instance as BraviriaSdk).getDi().deviceInfo.googleStore
        assertEquals("CA", AdSdkHost.await { store.country })
    }
}
