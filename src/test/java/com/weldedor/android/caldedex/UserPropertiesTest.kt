package com.weldedor.android.caldedex

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.internal.InitializationStatus
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user properties the game sets are kept and go out with the init request. */
@RunWith(RobolectricTestRunner::class)
class UserPropertiesTest {
    @Test
    fun userPropertiesAreKeptAndSent() {
        val backend = AdBackend.start()
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial"), emptyMap(), setOf("app_disabled"))
        AppHost.start()
        AdSdkHost.await {
            (ServiceLocator.initializationStatus.currentStatus() == InitializationStatus.FAILED).takeIf { it }
        }

        CaldeDexSdk.setUserProperties(UserProperties(userId = "player-7"))
        AdSdkHost.await { ServiceLocator.userPropertiesRepository.userProperties.get().userId?.takeIf { it == "player-7" } }

        backend.setApp("turboteam-android", "caldedex-session-2", setOf("interstitial"), emptyMap(), emptySet())
        assertEquals(InitResult.Success("caldedex-session-2"), AdSdkHost.initialize())
        val request = AdSdkHost.lastInitRequest()
        assertTrue(request, request.contains("\"userId\":\"player-7\""))
    }
}
