package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.evratec.TurboTeam.AppHost
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LevelPlay starts from the partners of the ad backend's init answer, with the user's id and segment; its start is reported. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayInitTest {
    @Test
    fun startsWithTheUsersIdAndSegment() {
        val backend = AdBackend.start()
        AdSdkHost.startRefused()
        CaldeDexSdk.setUserProperties(UserProperties(userId = "player-7"))
        AdSdkHost.await { ServiceLocator.userPropertiesRepository.userProperties.get().userId }
        CaldeDexAds.UserProperties.setCustomProperty("segment_name", "whales")
        AdSdkHost.await { ServiceLocator.userPropertiesRepository.userProperties.get().customProperties.all["segment_name"] }

        backend.setApp("turboteam-android", "caldedex-session-2", setOf("interstitial"), mapOf("LevelPlay" to CLASS_NAME),
            setOf("send_user_custom_properties_to_adapters"))
        backend.setPartnerParams(mapOf("LevelPlay" to mapOf("app_key" to "levelplay-key", "adapter_melvelix_user_custom_properties_enabled" to true)))
        val mediation = AtomicReference<MediationResult>()
        CaldeDexSdk.initialize(AppHost.controller.get(), "turboteam-android", InitSettings(), {}, { mediation.set(it) })

        val started = AdSdkHost.await { mediation.get() }.networks.single()
        assertEquals("LevelPlay", started.name)
        assertTrue(started.toString(), started is NetworkInitResult.Success)
        assertEquals("levelplay-key", LevelPlay.initRequest.appKey)
        assertEquals("player-7", LevelPlay.initRequest.userId)
        assertEquals("player-7", LevelPlay.dynamicUserId)
        assertEquals(listOf("segment_name=whales"), LevelPlay.segment.segmentData)
    }

    companion object {
        const val CLASS_NAME = "com.drabenex.caldedex.mediation.melvelix.CaldeDexMelveLixMediation"
    }
}
