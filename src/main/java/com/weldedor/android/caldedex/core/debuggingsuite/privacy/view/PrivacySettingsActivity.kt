/*
 * Shows a read-only list of the SDK's consent values and the stored IAB privacy strings. onCreate
 * returns early if the SDK check fails. Otherwise it reads the consent once and builds one text
 * row per value in a scrolling column, so the screen does not change while it is open. launch is
 * the entry point and passes whether the Loomit action bar is used.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.drabenex.caldedex.core.R
import com.weldedor.android.caldedex.core.api.ConsentUtils
import com.weldedor.android.caldedex.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.caldedex.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.caldedex.core.internal.ServiceLocator

/** The privacy state the SDK works with: the app's consent settings and the IAB strings stored on the device. */
internal class PrivacySettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ServiceLocator values are read below, so nothing else runs when this check fails.
        if (!checkSdkInitializedOrFinish()) return
        // The Loomit suite's screens wear its action bar.
        if (intent.getBooleanExtra(IS_LOOMIT, false)) configureActionBar(R.string.com_weldedor_string_title_debugging_suite)
        title = "Privacy settings"
        // This is read once, so a consent change made while the screen is open is not shown until
        // the screen is created again.
        val consent = ServiceLocator.consentInfoSource.value.getConsent()
        val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        listOf(
            "Has user consent: ${consent.hasUserConsent}",
            "Do not sell: ${consent.doNotSell}",
            "Child directed: ${consent.isChildDirected}",
            "GDPR applies: ${ConsentUtils.gdprApplies}",
            "TC string: ${ConsentUtils.tcString}",
            "AC string: ${ConsentUtils.acString}",
            "US Privacy string: ${ConsentUtils.usPrivacyString}",
        ).forEach { line -> rows.addView(TextView(this).apply { text = line }) }
        setContentView(ScrollView(this).apply { addView(rows) })
    }

    companion object {
        private const val IS_LOOMIT = "isLoomit"

        /**
         * isLoomit travels as an intent extra and is read back in onCreate, where it defaults to
         * false if it is absent.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            context.startActivity(Intent(context, PrivacySettingsActivity::class.java).putExtra(IS_LOOMIT, isLoomit))
        }
    }
}
