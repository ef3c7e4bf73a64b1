/*
 * Lists the test tools whose classes are present and opens the one tapped. onCreate shows an empty
 * list at once; a main-thread coroutine then fetches the tools off-thread and fills the list. The
 * scope is cancelled in onDestroy, so a lookup that finishes after the screen closes does not
 * touch it.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.testingtools.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Lists the networks' test tools that are in the app; a tap opens one. */
internal class TestingToolsActivity : Activity() {
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkSdkInitializedOrFinish()) return
        title = "Testing tools"
        val list = ListView(this)
        setContentView(list)
        scope = CoroutineScope(Dispatchers.Main)
        // The click listener is set in the same block as the adapter, so each position indexes the
        // same tools list that was displayed.
        scope?.launch {
            val tools = GetAvailableTools(ServiceLocator.testingToolsService.value).execute()
            list.adapter = ArrayAdapter(this@TestingToolsActivity, android.R.layout.simple_list_item_1, tools.map(TestingTool::title))
            list.setOnItemClickListener { _, _, position, _ -> tools[position].open(this@TestingToolsActivity) }
        }
    }

    override fun onDestroy() {
        // scope is null when the SDK check returned early, so the safe call skips the cancel.
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, TestingToolsActivity::class.java))
        }
    }
}
