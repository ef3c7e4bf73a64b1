package com.weldedor.android.caldedex.core.internal

import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The analytics events go to caldedex/events in batches, by the init answer's batch settings; a batch that fails is kept. */
@RunWith(RobolectricTestRunner::class)
class EventsBatchTest {
    private val backend = AdBackend.start()

    /** An app event with the state of its moment, as the SDK's parts give it. */
    private suspend fun event(name: String): BatchEvent =
        BatchEvent(
            UUID.randomUUID().toString(), name, EventSource.App, System.currentTimeMillis(),
            ServiceLocator.userPropertiesRepository.userProperties.get(),
            ServiceLocator.deviceInfoCollector.value.collectDeviceInfo(),
            ServiceLocator.consentPayloadSource.value.fetchPayload(),
            ServiceLocator.initializer.value.globalStatService.createStats(GlobalStats.Source.APP_EVENT),
            SessionScope(AdRepositoryReport(mapOf(AdCacheType.INTERSTITIAL.toString() to CacheStats(1)), 100L)),
            EventDetails.Properties(name, null, null),
        )

    /** The names of the events of each batch the server got with one of these names. */
    private fun batches(vararg names: String): List<List<String>> =
        backend.received().filter { it.path.endsWith("/caldedex/events") }.map { request ->
            val events = JSONObject(request.body).getJSONArray("events")
            (0 until events.length()).map { events.getJSONObject(it).getString("name") }
        }.filter { batch -> batch.any { it in names } }

    /**
     * Runs this on a background thread, waiting with the main looper running: the SDK edits its DataStore from the
     * main thread, and an edit waits behind it.
     */
    private fun inBackground(block: suspend () -> Unit) {
        val done = CompletableFuture.runAsync { runBlocking { block() } }
        AdSdkHost.await { done.takeIf { it.isDone } }.get()
    }

    @Test
    fun eventsGoInBatchesAndAFailedBatchIsKept() {
        backend.setEventsBatch(listOf("Impression"), 2, 60000)
        AppHost.start()
        AdSdkHost.await { ServiceLocator.isSdkInitialized().takeIf { it } }
        // The init answer's batch settings are in force once applied, a little after the SDK is started.
        AdSdkHost.await { SdkConfig.waterfallConfig.batch.takeIf { it.maxSize == 2 } }
        val store = ServiceLocator.eventStore.value

        // The first event waits for a second: the batch is full at two.
        inBackground { store.save(event("level_start")) }
        assertTrue(batches("level_start").isEmpty())
        inBackground { store.save(event("level_end")) }
        assertEquals(listOf(listOf("level_start", "level_end")), batches("level_start"))
        val sent = JSONObject(backend.received().last { it.path.endsWith("/caldedex/events") }.body)
        assertEquals("turboteam-android", sent.getJSONObject("app").getString("app_key"))
        val first = sent.getJSONArray("events").getJSONObject(0)
        assertEquals("caldedex-session-1", first.getString("session_id"))
        assertEquals("level_start", first.getJSONObject("app_event").getString("name"))
        // The ad repository's state at the event: the interstitial cache's count.
        assertEquals(1, first.getJSONObject("sns").getJSONObject("ar").getJSONObject("interstitial").getInt("co"))

        // A trigger event goes at once; the server fails it, so it is kept and goes with the flush.
        backend.failNext(1, "/caldedex/events")
        inBackground { store.save(event("Impression")) }
        assertEquals(listOf(listOf("Impression")), batches("Impression"))
        inBackground { store.save(event("level_retry")) }
        inBackground { store.flush() }
        assertEquals(listOf(listOf("Impression"), listOf("Impression", "level_retry")), batches("Impression"))
    }
}
