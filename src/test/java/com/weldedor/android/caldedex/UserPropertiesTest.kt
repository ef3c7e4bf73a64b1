/*
 * Starts the game against a backend that disables the app, so its init fails. It then sets a user
 * id through the classic API and a custom property through the simplified API. Once the app is
 * enabled, a second start through CaldeDexAds must succeed, and its init request must carry both
 * values, which shows they were kept across the failed start.
 */
package com.weldedor.android.caldedex

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.internal.InitializationStatus
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.RobolectricTestRunner

/** The user properties the game sets, through either API, are kept and go out with the init request. */
@RunWith(RobolectricTestRunner::class)
class UserPropertiesTest {
    @Test
    fun userPropertiesAreKeptAndSent() {
        val backend = AdBackend.start()
        // app_disabled makes the game's own start fail, so the properties are set with no session
        // open.
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial"), emptyMap(), setOf("app_disabled"))
        AppHost.start()
        AdSdkHost.await {
            (ServiceLocator.initializationStatus.currentStatus() == InitializationStatus.FAILED).takeIf { it }
        }

        CaldeDexSdk.setUserProperties(UserProperties(userId = "player-7"))
        // Waits until the repository holds the id, so it is stored before the next init.
        AdSdkHost.await { ServiceLocator.userPropertiesRepository.userProperties.get().userId?.takeIf { it == "player-7" } }
        CaldeDexAds.UserProperties.setCustomProperty("level", 12)
        AdSdkHost.await { CaldeDexAds.UserProperties.get().customProperties.toString().takeIf { it.contains("level") } }

        // With no flags, the next init is accepted and answers session 2.
        backend.setApp("turboteam-android", "caldedex-session-2", setOf("interstitial"), emptyMap(), emptySet())
        val result = AtomicReference<InitResult>()
        // The callback stores its result in an AtomicReference, which the wait reads.
        CaldeDexAds.startWith(AppHost.controller.get(), "turboteam-android") { result.set(it) }
        assertEquals(InitResult.Success("caldedex-session-2"), AdSdkHost.await { result.get() })
        assertTrue(CaldeDexAds.isInitialized())
        val request = AdSdkHost.lastInitRequest()
        // The request text is the failure message, so a mismatch shows what was sent.
        assertTrue(request, request.contains("\"userId\":\"player-7\""))
        // The Int custom property goes out under intProperties.
        assertTrue(request, request.contains("\"intProperties\":{\"level\":12}"))
    }
}
