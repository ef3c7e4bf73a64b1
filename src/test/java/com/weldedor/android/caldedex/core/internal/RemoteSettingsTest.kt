/*
 * Checks the remote settings fetch under Robolectric against a local ad backend. The first test
 * starts the host app and waits for three things: a settings request reaching the backend, the
 * toggles it sets becoming visible, and the SDK finishing its init. It also checks that the
 * placement filter lets only the listed placement through. The second test builds the settings
 * service directly and makes the backend fail its next request. It then checks that one start
 * leaves the service not running, while a second start succeeds and applies the allow list. The
 * top-level settingsRequest builds the request body the service is handed.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The remote settings job: caldedex/settings through the SDK's client to the ad backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RemoteSettingsTest {
    /**
     * Each test instance starts its own backend, whose host settingsService points the SDK at.
     */
    private val backend = AdBackend.start()

    private fun settingsService(): AdStarter {
        // Pointing the SDK at the backend has to come before the service is built, so its requests
        // go there.
        AppHost.pointAdSdkAt(backend.host(), RuntimeEnvironment.getApplication())
        // The request is passed as a lambda, so building it is left to the service rather than
        // done once here.
        return ServiceLocator.settingsService({ settingsRequest() }, ServiceLocator.pluginsInitializer.value)
    }

    @Test
    fun startFetchesSettingsThatSetTogglesAndPlacementAllowList() {
        backend.setApp("turboteam-android", "session-settings", setOf("interstitial_main"), emptyMap(),
            setOf("use_settings_placements_enabled", "instance_caching_enabled"))
        AppHost.start()

        AdSdkHost.await { backend.received().firstOrNull { it.path.endsWith("/caldedex/settings") } }
        // takeIf yields null until instance_caching_enabled, one of the two toggles the backend
        // lists, shows up among the toggles.
        AdSdkHost.await { CaldeDexToggles.getAll().takeIf { it.contains("instance_caching_enabled") } }
        assertTrue(ServiceLocator.placementFilter.isAllowed("interstitial_main"))
        assertFalse(ServiceLocator.placementFilter.isAllowed("rewarded_main"))
        // The start goes on to the init request once the settings are in.
        AdSdkHost.await { ServiceLocator.isSdkInitialized().takeIf { it } }
    }

    @Test
    fun failedFetchIsTriedAgainOnTheNextStart() = runBlocking {
        backend.setApp("turboteam-android", "session-settings", setOf("banner_main"), emptyMap(),
            setOf("use_settings_placements_enabled"))
        val service = settingsService()
        // Only one request fails, so the first start's fetch fails and the second start's fetch
        // goes through.
        backend.failNext(1)

        service.start()
        assertFalse(service.isRunning)

        service.start()
        assertTrue(service.isRunning)
        assertTrue(ServiceLocator.placementFilter.isAllowed("banner_main"))
    }
}

/** A settings request of the launcher activity's app. */
internal fun settingsRequest(): InitRequest2 {
    // Fixed device values; the last seven arguments are left null.
    val device = DeviceInfo(
        "US", "carrier", "ua", "phone", "portrait", "make", "model", "android", "15", "35", "hw",
        1920, 1080, 420, "", "", "wifi", 4096, 2048, 256, "en", null, null, null, null, null, null, null,
    )
    // The app key matches the one both tests register with backend.setApp.
    val app = AppDetails(appKey = "turboteam-android", bundleId = "com.evratec.TurboTeam", appVersion = "1.0",
        clientVersion = null, adapterVersions = linkedMapOf())
    return InitRequest2(AppInfoFactory.create(app), SdkInfoDto(null, emptyMap()), false, false,
        DeviceDTO.fromSnapshot(device), UserPropertiesDto.from(UserProperties()), null)
}
