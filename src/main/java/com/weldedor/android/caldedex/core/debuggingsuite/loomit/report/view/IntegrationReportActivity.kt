/*
 * Builds a scrolling list of text rows from GetMediationsInfo: one row per mediator, followed by
 * an indented row for each of its networks. The rows are added in a main-thread coroutine, so the
 * empty layout shows first and fills in once the data arrives. Only mediator rows that have a
 * debugger respond to taps, and openDebugger sends each tap to the matching
 * DeveloperSettingsHelper call. The scope is canceled in onDestroy.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The Loomit integration report: each mediator with its adapter and its networks' adapters; a
 * mediator with a debugger opens it on a tap.
 */
class IntegrationReportActivity : Activity() {
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check fails, setup stops and scope stays null, which the ?. in onDestroy allows
        // for.
        if (!checkSdkInitializedOrFinish()) return
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite)
        title = "Integration report"
        val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(rows) })
        scope = CoroutineScope(Dispatchers.Main)
        scope?.launch {
            // All the data is read before any row is added, and mediators appear in the order the
            // list gives them.
            GetMediationsInfo(ServiceLocator.mediationService.value, ServiceLocator.networkRepository.value)
                .execute()
                .forEach { mediation -> addMediation(rows, mediation) }
        }
    }

    private fun addMediation(rows: LinearLayout, mediation: MediationInfoUI) {
        rows.addView(TextView(this).apply {
            text = "${mediation.name}: ${versions(mediation.missingAdapter, mediation.adapterVersion, mediation.sdkVersion)}"
            // Rows without a debugger get no click listener, so tapping them does nothing.
            mediation.debugger?.let { debugger -> setOnClickListener { openDebugger(debugger) } }
        })
        // Network rows take no taps; only the mediator row can open a debugger.
        mediation.network.forEach { network ->
            rows.addView(TextView(this).apply {
                text = "    ${network.name}: ${versions(network.missingAdapter, network.adapterVersion, network.sdkVersion)}"
            })
        }
    }

    /**
     * A missing adapter hides both versions; otherwise a null version shows as a dash, so adapter
     * 1.2 with no SDK version reads "adapter 1.2, SDK -".
     */
    private fun versions(missingAdapter: Boolean, adapterVersion: String?, sdkVersion: String?): String =
        if (missingAdapter) "adapter missing" else "adapter ${adapterVersion ?: "-"}, SDK ${sdkVersion ?: "-"}"

    private fun openDebugger(debugger: MediatorDebugger) {
        when (debugger) {
            MediatorDebugger.MAX -> DeveloperSettingsHelper.openMaxMediationDebugger(this)
            MediatorDebugger.MELVELIX -> DeveloperSettingsHelper.openMelveLixTestSuite(this)
            MediatorDebugger.FAIRBID -> DeveloperSettingsHelper.openFairbidTestSuite(this)
            MediatorDebugger.ADMOB -> DeveloperSettingsHelper.openGoogleAdInspector(this)
            // The SDK's own mediation has no outside debugger.
            MediatorDebugger.X3M -> {}
        }
    }

    override fun onDestroy() {
        // Cancels a report load that hasn't finished, so no rows are added after the screen is
        // destroyed.
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }
}
