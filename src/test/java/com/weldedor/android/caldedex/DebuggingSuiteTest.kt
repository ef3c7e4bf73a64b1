/*
 * Starts the app and waits for the ad SDK to be initialized, then asks it to open its debugging
 * suite. It builds the activity that was started from the recorded intent.
 */
package com.weldedor.android.caldedex

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.core.debuggingsuite.main.view.DebuggingSuiteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** After the start, the debugging suite opens its menu, which shows the started SDK's app. */
@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteTest {
    @Test
    fun suiteOpensItsMenuAfterTheStart() {
        val game = AppHost.start()
        AdSdkHost.await { CaldeDexSdk.isInitialized().takeIf { it } }

        CaldeDexSdk.openDebuggingSuite(game)

        // Robolectric records the intent this call started instead of launching it.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(DebuggingSuiteActivity::class.java.name, intent.component?.className)
        // Android opens only a declared screen.
        assertNotNull(game.packageManager.resolveActivity(intent, 0))
        // setup takes the activity through create, start and resume; a menu that is still not
        // finishing has kept itself open.
        val menu = Robolectric.buildActivity(DebuggingSuiteActivity::class.java, intent).setup().get()
        assertFalse(menu.isFinishing)
    }
}
