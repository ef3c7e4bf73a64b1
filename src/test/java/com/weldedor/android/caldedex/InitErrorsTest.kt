package com.weldedor.android.caldedex

import com.drabenex.android.caldedex.unityproxy.dto.InitResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toInitResultDto
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.internal.InitializationStatus
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A failed init request and an app the backend disabled are init errors; the start may be tried again. */
@RunWith(RobolectricTestRunner::class)
class InitErrorsTest {
    @Test
    fun failedRequestAndDisabledAppAreErrors() {
        val backend = AdBackend.start()
        // The backend does not know the game's app key: its requests are answered 404.
        backend.setApp("another-app", "caldedex-session-1", setOf("interstitial"), emptyMap(), emptySet())
        AppHost.start()
        AdSdkHost.await {
            (ServiceLocator.initializationStatus.currentStatus() == InitializationStatus.FAILED).takeIf { it }
        }
        assertEquals(InitResult.Error.RequestFailed, AdSdkHost.initialize())
        assertFalse(CaldeDexSdk.isInitialized())

        backend.setApp("turboteam-android", "caldedex-session-2", setOf("interstitial"), emptyMap(), setOf("app_disabled"))
        assertEquals(InitResult.Error.AppDisabled, AdSdkHost.initialize())
        // Unity tells the two refusals apart by their codes.
        assertNotEquals(InitResultDto.RESULT_RE_INIT, InitResult.Error.AppDisabled.toInitResultDto().result)
        assertFalse(CaldeDexSdk.isInitialized())

        backend.setApp("turboteam-android", "caldedex-session-3", setOf("interstitial"), emptyMap(), emptySet())
        assertEquals(InitResult.Success("caldedex-session-3"), AdSdkHost.initialize())
    }
}
