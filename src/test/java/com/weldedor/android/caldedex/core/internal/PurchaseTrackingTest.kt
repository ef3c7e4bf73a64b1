/*
 * A purchase is stored in the purchase repository and sent to caldedex/purchase on the test
 * backend. The USD amount in the answer converts the stored purchase, which the lifetime report
 * shows as an unconvertedCount of 0 and the usdAmount. The test saves an unconverted purchase
 * before AppHost.start and then tracks purchases through the Unity bridge and the public tracker.
 * Sending and converting happen asynchronously, so each check waits through AdSdkHost.await.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.PurchaseEventDto
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.PurchaseEvent
import com.drabenex.caldedex.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.unityproxy.events.EventTrackerProxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A purchase the game tracks is stored and notified to caldedex/purchase, which converts it to USD; one left
 * unconverted is notified again at the start.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTrackingTest {
    /**
     * Started per test instance, so received() holds only this test's requests.
     */
    private val backend = AdBackend.start()

    /**
     * Waits until some caldedex/purchase request has a body containing this id, and returns the
     * latest such request.
     */
    private fun purchaseRequest(id: String) =
        AdSdkHost.await { backend.received().lastOrNull { it.path.endsWith("/caldedex/purchase") && it.body.contains("\"id\":\"$id\"") } }

    /**
     * Reads the lifetime report and takes the entry for this sku. It is null while there is none,
     * which lets await keep waiting, and it throws if there is more than one.
     */
    private fun summary(sku: String): PurchasesStatsReportEntity? =
        runBlocking { ServiceLocator.purchaseRepository.value.getLifetimeReport() }.products.singleOrNull { it.sku == sku }

    @Test
    fun trackedPurchaseReachesCaldedexPurchase() {
        // Turns on the toggles for purchase notification, transaction ids and notifying
        // unconverted purchases at start, together with the app key and session id the requests
        // are checked against.
        backend.setApp(
            "turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "banner"), emptyMap(),
            setOf(
                "use_settings_placements_enabled", "purchases_notification_enabled", "purchase_transaction_id_enabled",
                "purchases_notify_unconverted_enabled",
            ),
        )
        // A purchase of an earlier run that no answer converted.
        ServiceLocator.start(RuntimeEnvironment.getApplication())
        // ServiceLocator.start above lets the repository be reached before AppHost.start, so this
        // record is already stored when the SDK starts.
        runBlocking {
            ServiceLocator.purchaseRepository.value.saveRecord(PurchaseEntity("order-0", "session-0", 1000, 0.99, "USD", null, "coins_pack", null))
        }
        AppHost.start()
        AdSdkHost.await { CaldeDexSdk.isInitialized().takeIf { it } }
        // The purchase from the earlier run goes out with the current run's session id.
        assertTrue(purchaseRequest("order-0").body.contains("\"session_id\":\"caldedex-session-1\""))
        // Waits for the conversion, then compares the amount exactly, with a delta of 0.0.
        assertEquals(0.99, AdSdkHost.await { summary("coins_pack")?.takeIf { it.unconvertedCount == 0 } }.usdAmount, 0.0)

        // The game's purchase, through the Unity bridge.
        EventTrackerProxy.trackPurchase(PurchaseEventDto(4.99, "USD", "gems_pack", "Gems", "order-1"))
        val request = purchaseRequest("order-1").body
        // The body is passed as the message, so a failing check prints the whole request.
        assertTrue(request, request.contains("\"sku\":\"gems_pack\""))
        assertTrue(request, request.contains("\"session_id\":\"caldedex-session-1\""))
        assertTrue(request, request.contains("\"app_key\":\"turboteam-android\""))
        // The USD amount the server gave back converts the stored purchase.
        assertEquals(4.99, AdSdkHost.await { summary("gems_pack")?.takeIf { it.unconvertedCount == 0 } }.usdAmount, 0.0)

        // A currency the server refuses leaves the purchase stored, unconverted.
        CaldeDexAds.eventTracker.track(PurchaseEvent(2.0, "XYZ", "coins", null, "order-2"))
        // Waits until the request was sent, so the check below runs after the server's refusal.
        purchaseRequest("order-2")
        // The record is kept, and its unconvertedCount stays at 1.
        assertEquals(1, AdSdkHost.await { summary("coins") }.unconvertedCount)
    }
}
