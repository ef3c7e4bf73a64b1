/*
 * Renders the health check report as plain text rows in a list. Each UI state from the view model
 * rebuilds every line, along with a parallel record of each row's section and header flag. Tapping
 * a header row passes its section to the view model, which folds or unfolds it. The share item
 * asks the view model for share info, and each value emitted is shared as text.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.EvidenceItemUI
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.toEvidenceItemUI
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.debuggingsuite.utils.share
import com.weldedor.android.caldedex.core.internal.CoroutineContextProvider
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The health check: the issues found in the SDK's integration, by severity; a section's header
 * folds and unfolds it, and the menu shares the report.
 */
internal class HealthCheckActivity : Activity() {
    private var scope: CoroutineScope? = null
    private var healthCheckContract: HealthCheckContract? = null

    /** The section each row belongs to, and whether the row is its header. */
    private val rows = ArrayList<Pair<IssueSection.Type, Boolean>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning early leaves scope and contract null, which the menu handler and onDestroy
        // handle with safe calls.
        if (!checkSdkInitializedOrFinish()) return
        configureActionBar(title = R.string.com_weldedor_string_health_check_label, showLogo = intent.getBooleanExtra(IS_LOOMIT, false))
        val activityScope = CoroutineScope(CoroutineContextProvider().activityContext.value)
        scope = activityScope
        val contract: HealthCheckContract = HealthCheckViewModel(
            ServiceLocator.healthCheckService.value,
            ServiceLocator.mediationNetworkMappingService.value,
        )
        healthCheckContract = contract

        // One text line per row; the adapter is cleared and refilled on each state.
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        setContentView(ListView(this).apply {
            this.adapter = adapter
            // rows is filled in the same order as the adapter's lines, so a position maps to its
            // section. Positions past the end of rows, as with the single init-failed or empty
            // message, are ignored.
            setOnItemClickListener { _, _, position, _ ->
                rows.getOrNull(position)?.let { (type, isHeader) -> if (isHeader) contract.onClicked(type) }
            }
        })
        activityScope.launch {
            contract.uiState.collect { state ->
                adapter.clear()
                // toRows refills rows as a side effect, so it must run on each state before the
                // user can tap the new lines.
                adapter.addAll(toRows(state))
            }
        }
        activityScope.launch {
            contract.shareInfo.collect { share(this@HealthCheckActivity, "Health check", it.toString()) }
        }
    }

    private fun toRows(state: HealthCheckUiState): List<String> {
        rows.clear()
        // Init failure is checked before emptiness, so a failed init shows only its own message.
        if (state.initFailed) return listOf("The SDK's init failed: no health check is available.")
        if (state.isEmpty) return listOf("No issues found.")
        val lines = ArrayList<String>()
        // Sections go critical, then warning, then informative; hidden ones add no line.
        listOf(state.criticalSection, state.warningSection, state.informativeSection)
            .filter { it.isVisible }
            .forEach { section ->
                lines += "${section.type} (${section.issues.size}) ${if (section.isExpanded) "▾" else "▸"}"
                // Each line added gets exactly one rows entry, e.g. an expanded critical section
                // with two issues and a folded warning section give four lines flagged header
                // true, false, false, true.
                rows += section.type to true
                if (section.isExpanded) {
                    section.issues.forEach { issue ->
                        val evidence = issue.evidenceItems.joinToString("") { "\n• " + describe(it.toEvidenceItemUI()) }
                        // An issue is one multi-line row: title, detail, then one bullet per
                        // evidence item.
                        lines += "${issue.title}\n${issue.detail}$evidence"
                        rows += section.type to false
                    }
                }
            }
        return lines
    }

    /**
     * Every evidence kind ends with its count, e.g. an item with count 3 ends in " (x3)"; missing
     * optional parts become empty strings.
     */
    private fun describe(item: EvidenceItemUI): String = when (item) {
        is EvidenceItemUI.AdapterEvidenceItemUI -> "Adapter ${item.adapterName}"
        is EvidenceItemUI.AdTypeEvidenceItemUI -> "${item.adType} ${item.placementId.orEmpty()}"
        is EvidenceItemUI.EventEvidenceItemUI -> "Event ${item.eventName} ${item.eventProperties.orEmpty()}"
        is EvidenceItemUI.PurchaseEvidenceItemUI -> "Purchase ${item.purchase} ${item.price.orEmpty()}"
        is EvidenceItemUI.UserPropertiesEvidenceItemUI -> "User ${item.userId.orEmpty()} ${item.customProperties.orEmpty()}"
        is EvidenceItemUI.GenericEvidenceItemUI -> "Seen"
    } + " (x${item.count})"

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_share) {
            healthCheckContract?.onShareClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun onDestroy() {
        scope?.cancel()
        healthCheckContract?.onCleared()
        super.onDestroy()
    }

    companion object {
        private const val IS_LOOMIT = "isLoomit"

        /**
         * The flag read in onCreate decides whether the action bar shows the logo.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            context.startActivity(Intent(context, HealthCheckActivity::class.java).putExtra(IS_LOOMIT, isLoomit))
        }
    }
}
