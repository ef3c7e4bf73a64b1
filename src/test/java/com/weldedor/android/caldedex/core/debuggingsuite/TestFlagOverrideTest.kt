/*
 * Stores the test-mode override in the SDK's preferences data store before the game starts, then
 * checks that the init request sent by that start has its "test" field set to true.
 */
package com.weldedor.android.caldedex.core.debuggingsuite

import androidx.datastore.preferences.core.edit
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The test flag's override that the developer settings kept in an earlier run makes the next start ask as a test. */
@RunWith(RobolectricTestRunner::class)
class TestFlagOverrideTest {
    @Test
    fun keptOverrideMakesTheInitRequestATest() {
        // Started first, as the data store is taken from the locator.
        ServiceLocator.start(RuntimeEnvironment.getApplication())
        // runBlocking waits for the edit, so the value is stored before the game starts.
        runBlocking { ServiceLocator.dataStore.value.edit { it[DeveloperSettingsHelper.X3M_OVERRIDE_TEST_MODE_KEY] = 1 } }

        AppHost.start()
        AdSdkHost.await { CaldeDexSdk.isInitialized().takeIf { it } }
        // The init request is parsed as JSON, and its boolean "test" field is read.
        assertTrue(JSONObject(AdSdkHost.lastInitRequest()).getBoolean("test"))
    }
}
