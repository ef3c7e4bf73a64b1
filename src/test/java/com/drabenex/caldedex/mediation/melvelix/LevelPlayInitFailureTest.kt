/*
 * Makes LevelPlay's own start fail and checks that the ad SDK reports LevelPlay's network start as
 * failed.
 */
package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LevelPlay's failed start is reported failed. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayInitFailureTest {
    @Test
    fun aFailedStartIsReportedFailed() {
        // Set before the start, so LevelPlay's start answers with this error.
        LevelPlay.initFailure = LevelPlayInitError(1, "init failed")
        // Uses startAnswering here, since start would throw when the result is not Success.
        val failed = LevelPlayHost.startAnswering() as NetworkInitResult.Failure
        assertEquals(InstanceError.InitializationFailed, failed.error)
    }
}
