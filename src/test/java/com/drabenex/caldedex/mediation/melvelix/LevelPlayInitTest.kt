package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LevelPlay starts from the partners of the ad backend's init answer, with the user's id and segment, and hears the user's id change. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayInitTest {
    @Test
    fun startsWithTheUsersIdAndSegment() {
        LevelPlayHost.start("adapter_melvelix_user_custom_properties_enabled" to true) {
            CaldeDexSdk.setUserProperties(UserProperties(userId = "player-7"))
            AdSdkHost.await { ServiceLocator.userPropertiesRepository.userProperties.get().userId }
            CaldeDexAds.UserProperties.setCustomProperty("segment_name", "whales")
            AdSdkHost.await<Any> { ServiceLocator.userPropertiesRepository.userProperties.get().customProperties.all["segment_name"] }
        }
        assertEquals("levelplay-key", LevelPlay.initRequest.appKey)
        assertEquals("player-7", LevelPlay.initRequest.userId)
        assertEquals("player-7", LevelPlay.dynamicUserId)
        assertEquals(listOf("segment_name=whales"), LevelPlay.segment.segmentData)

        // A new user id, once started, is passed on too.
        CaldeDexSdk.setUserProperties(UserProperties(userId = "player-8"))
        AdSdkHost.await { LevelPlay.dynamicUserId.takeIf { it == "player-8" } }
    }
}
