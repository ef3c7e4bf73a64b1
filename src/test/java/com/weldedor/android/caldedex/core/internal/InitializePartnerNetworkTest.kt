/*
 * initializePartnerNetwork, given a partner whose className can't be loaded by
 * ReflectiveAdapterLoader, returns NetworkInitResult.Failure carrying
 * InstanceError.InvalidClassname and the partner's name. It never calls the start lambda it was
 * given.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.drabenex.caldedex.core.domain.core.success
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A partner named in the init answer whose network class is not in the build comes back as a
 * failed network, and its network is never started.
 */
@RunWith(RobolectricTestRunner::class)
class InitializePartnerNetworkTest {

    @Test
    fun partnerWhoseClassIsNotInTheBuildFails() = runBlocking {
        val partner = Partner(
            id = "1",
            name = "ironsource",
            className = "com.drabenex.caldedex.mediation.unknown.UnknownMediationNetwork",
            params = mapOf("app_key" to "key"),
            bidConfig = null,
            initTimeout = 1_000,
            earlyInit = true,
            mode = AdapterMode.MEDIATION,
        )
        // Set only by the start lambda, so it shows whether the function got past loading the
        // class.
        var started = false

        val result = initializePartnerNetwork(partner, ReflectiveAdapterLoader()) { _, _ ->
            started = true
            Unit.success()
        }

        assertTrue(result is NetworkInitResult.Failure)
        // assertSame checks that the error is the very InvalidClassname instance, not just an
        // equal value.
        assertSame(InstanceError.InvalidClassname, (result as NetworkInitResult.Failure).error)
        // The failure is reported under the partner's name, not its id or class name.
        assertTrue(result.name == "ironsource")
        assertFalse(started)
    }
}
