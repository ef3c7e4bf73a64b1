/*
 * Shows one row per partner name from the network repository and opens the integration dashboard
 * for the tapped name through DeveloperSettingsHelper. The debugging suite action bar is set only
 * when the launching intent asks for it.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.adquality.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.internal.ServiceLocator

/**
 * Ad quality: the app's ad SDKs, each of which opens the ad-quality integration dashboard
 * (AppHarbr) for that SDK.
 */
class AdQualityActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkSdkInitializedOrFinish()) return
        // Only launches with isLoomit true get this action bar; a missing extra counts as false.
        if (intent.getBooleanExtra(IS_LOOMIT, false)) configureActionBar(R.string.com_weldedor_string_title_debugging_suite)
        title = "Ad quality"
        // distinct keeps one row for a name that several partners share; [A, B, A] gives [A, B].
        val adSdks = ServiceLocator.x3mNetworkRepository.value.getPartners().map { it.name }.distinct()
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(this@AdQualityActivity, android.R.layout.simple_list_item_1, adSdks)
            // The same list backs the adapter and this lookup, so a row's position always gives
            // its own name.
            setOnItemClickListener { _, _, position, _ -> DeveloperSettingsHelper.openAppHarbrIntegrationDashboard(adSdks[position]) }
        })
    }

    companion object {
        /**
         * Intent extra key, written by launch and read in onCreate.
         */
        private const val IS_LOOMIT = "isLoomit"

        fun launch(context: Context, isLoomit: Boolean) {
            context.startActivity(Intent(context, AdQualityActivity::class.java).putExtra(IS_LOOMIT, isLoomit))
        }
    }
}
