/*
 * Shows a plain list of network names and, on a tap, saves that network as the selected one, logs
 * it and closes. The list's adapter and click handler are rebuilt on each emission of the networks
 * flow. The handler looks the network up by row position in the list from that same emission. One
 * main-thread scope runs both the loading and the save, and onDestroy cancels it.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.inapp.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.caldedex.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Lists the networks that can be tested in the app; picking one selects it for the live test. */
internal class InAppNetworkTestingActivity : Activity() {
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check fails, setup stops here and scope stays null, which is why every later
        // use goes through ?.
        if (!checkSdkInitializedOrFinish()) return
        title = "In-app testing"
        val list = ListView(this)
        setContentView(list)
        val saveSelectedNetwork = SaveSelectedNetwork(ServiceLocator.selectedNetworkRepository.value)
        scope = CoroutineScope(Dispatchers.Main)
        scope?.launch {
            GetTestableNetworks(ServiceLocator.debuggingSuiteRepository.value, ServiceLocator.networkStatusService.value)
                .execute()
                .collect { networks ->
                    list.adapter = ArrayAdapter(this@InAppNetworkTestingActivity, android.R.layout.simple_list_item_1, networks.map { it.name })
                    // Replaced on each emission, so a position indexes the same list the current
                    // adapter shows; tapping row 2 saves networks[2].
                    list.setOnItemClickListener { _, _, position, _ ->
                        scope?.launch {
                            saveSelectedNetwork.execute(networks[position])
                            CaldeDexLogger.info(Category.debuggingSuite) { "In-App Testing - Selected ${networks[position].name}" }
                            // Runs only after the save returns, so the choice is stored before the
                            // screen closes; if the save throws, the screen stays open.
                            finish()
                        }
                    }
                }
        }
    }

    override fun onDestroy() {
        // Cancels the collection and any save still running; a save canceled this way is neither
        // logged nor followed by finish.
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, InAppNetworkTestingActivity::class.java))
        }
    }
}
