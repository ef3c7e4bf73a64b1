/*
 * With the global circuit breaker toggle on, three settings fetches are sent while the backend
 * fails the first two. Each call is recorded as the HTTP code it ends with, paired with whether
 * the backend's received list grew. That pair shows, for each call, whether a request actually
 * went out.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/** The SDK's client opens its circuit after two failed backend answers and stops sending. */
@RunWith(RobolectricTestRunner::class)
class CircuitBreakerTest {
    @Test
    fun circuitOpensAfterFailuresAndRefusesRequests() = runBlocking {
        val backend = AdBackend.start()
        AppHost.pointAdSdkAt(backend.host(), RuntimeEnvironment.getApplication())
        CaldeDexToggles.setInternalToggles(setOf("global_circuit_breaker_enabled"))
        try {
            // Only the first two backend answers fail, so the third call would succeed if it were
            // sent.
            backend.failNext(2)
            val codes = (1..3).map {
                val sent = backend.received().size
                // A successful fetch counts as 200; a failure arrives as a retrofit HttpException
                // whose code is kept.
                val code = try {
                    ServiceLocator.settingsApi.value.fetchSettings(settingsRequest())
                    200
                } catch (e: HttpException) {
                    e.code()
                }
                code to (backend.received().size > sent)
            }

            // The second failure opens the circuit; the third request never leaves the app.
            assertEquals(listOf(503 to true, 995 to true, 995 to false), codes)
        } finally {
            // Clears the toggles even when an assertion fails, so the breaker stays off for other
            // tests.
            CaldeDexToggles.setInternalToggles(emptySet())
        }
    }
}
