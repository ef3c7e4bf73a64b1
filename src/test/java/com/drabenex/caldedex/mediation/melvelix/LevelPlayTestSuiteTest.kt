/*
 * Starts LevelPlay with its test suite enabled and checks what that start set. It then finds the
 * "LevelPlay Test Suite" row in the developer settings dialog and clicks it.
 */
package com.drabenex.caldedex.mediation.melvelix

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evratec.TurboTeam.AppHost
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** The developer settings open LevelPlay's test suite, which the init answer enabled. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayTestSuiteTest {
    /**
     * Searches the view tree depth-first for the first TextView whose text equals the string;
     * returns null if none matches.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    fun developerSettingsOpenTheTestSuite() {
        LevelPlayHost.start("adapter_melvelix_test_suite" to true)
        // The SDK started with the suite enabled: its integration is checked.
        assertTrue(LevelPlay.integrationValidated)
        assertEquals("enable", LevelPlay.metaData["is_test_suite"])

        DeveloperSettingsScreen.showIn(AppHost.controller.get(), false)
        var row = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView.withText("LevelPlay Test Suite")
        // The label may not take clicks itself, so this climbs to its nearest clickable ancestor.
        // It ends at null once a parent is not a View.
        while (row != null && !row.isClickable) row = row.parent as? View
        row!!.performClick()
        // Runs the work the click posted to the main looper before the launch is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(LevelPlay.testSuiteLaunched)
    }
}
