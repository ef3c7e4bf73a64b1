/*
 * Lists each A/B test that ABTestService holds in memory, with that test's groups under it;
 * tapping a group forces it for that test. The rows are built once in onCreate from the last list
 * passed to setABTests. After forceGroup stores the choice, the shared RestartBannerStateStore is
 * set to AFTER_FORCE_SET, so the menu's banner asks for a restart, and the screen closes.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The app's A/B tests with the user's group; tapping another group forces it from the next start,
 * and the menu's banner asks for the restart.
 */
class ABTestActivity : Activity() {
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check fails, setup stops and scope stays null, so onDestroy's cancel does
        // nothing.
        if (!checkSdkInitializedOrFinish()) return
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite)
        title = "A/B testing"
        scope = CoroutineScope(Dispatchers.Main)
        val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(rows) })
        val abTestService = ServiceLocator.abTestService.value
        // A synchronous read of the in-memory list; when it is empty the screen stays blank.
        abTestService.getABTests().forEach { abTest ->
            rows.addView(TextView(this).apply { text = "${abTest.name} (group ${abTest.userGroup})" })
            abTest.groups.forEach { group ->
                rows.addView(TextView(this).apply {
                    text = "    ${group.name} (${group.percent}%)"
                    setOnClickListener {
                        scope?.launch {
                            // Reads the stored groups, adds or replaces this test's entry and
                            // writes the map back; with {3=A} stored, tapping group B of test 7
                            // stores {3=A, 7=B}.
                            abTestService.forceGroup(abTest.id, group.name)
                            // Set only after forceGroup returns; if the write throws, the banner
                            // state is not set and the screen does not close.
                            RestartBannerStateStore.setState(RestartBannerState.AFTER_FORCE_SET)
                            finish()
                        }
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        // Cancels a forceGroup still running, so leaving the screen at once can drop the choice
        // before it is stored.
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, ABTestActivity::class.java))
        }
    }
}
