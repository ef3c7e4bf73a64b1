/*
 * Shows the integration report as text rows and lets the user share it. onCreate picks a contract:
 * the view model backed by the suite repository and the network status service when ServiceLocator
 * is initialized, otherwise X3MIntegrationReportNotInitialized. Two coroutines collect from it.
 * One collects networkInfo and redraws every row on each value; the other collects shareInfo and
 * passes each value as JSON to share. The menu's share item calls onShareClicked, and onDestroy
 * clears the contract and cancels both collections.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.share
import com.weldedor.android.caldedex.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.presentation.IntegrationReportContract
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import com.weldedor.android.caldedex.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportViewModel
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** The integration report: each network's adapter and SDK versions, and the adapters missing. */
internal class IntegrationReportActivity : Activity() {
    private var contract: IntegrationReportContract? = null
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkSdkInitializedOrFinish()) return
        title = "Integration report"
        val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(rows) })
        // ServiceLocator's services are read only when it reports itself initialized; otherwise
        // X3MIntegrationReportNotInitialized supplies the report.
        contract = if (ServiceLocator.isInitialized()) {
            X3MIntegrationReportViewModel(
                GetNetworksInfo(ServiceLocator.debuggingSuiteRepository.value, ServiceLocator.networkStatusService.value)
            )
        } else {
            X3MIntegrationReportNotInitialized()
        }
        scope = CoroutineScope(Dispatchers.Main)
        // Each emission replaces every row, so the screen shows only the latest report.
        scope?.launch {
            contract?.networkInfo?.collect { info ->
                rows.removeAllViews()
                reportLines(info).forEach { line -> rows.addView(TextView(this@IntegrationReportActivity).apply { text = line }) }
            }
        }
        // A second coroutine is needed because collecting networkInfo above suspends for as long
        // as that flow runs.
        scope?.launch {
            contract?.shareInfo?.collect { shareInfo -> share(this@IntegrationReportActivity, "Integration Report", shareInfo.toJsonString()) }
        }
    }

    /**
     * For example, a Success with one found adapter and one missing one gives two lines: "Name:
     * adapter X, SDK Y" for the found adapter, then the missing adapter's name with its error.
     */
    private fun reportLines(info: NetworkInfo): List<String> = when (info) {
        NetworkInfo.Failed -> listOf("SDK initialization failed")
        NetworkInfo.SdkNotInitialized -> listOf("SDK not initialized")
        is NetworkInfo.Success ->
            if (info.hasNoAdapters()) {
                // When hasNoAdapters holds, this single line replaces both lists.
                listOf("No adapters")
            } else {
                info.successAdapters.map { "${it.name}: adapter ${it.adapterVersion}, SDK ${it.sdkVersion}" } +
                    info.missingAdapters.map { "${it.name}: ${it.error}" }
            }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the share item is handled here; any other item goes to the default handling.
        if (item.itemId == R.id.action_share) {
            contract?.onShareClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // The contract is cleared before the scope is cancelled; both are null if the SDK check
        // returned early.
        contract?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }
}
