/*
 * Decides when a floating health-check badge should appear and shows it on the top activity.
 * notifyIfNeeded keeps only the critical and warning issues of a Ready state and compares their
 * id-severity keys with the keys recorded on the previous call. Only when a key is new does it
 * pick an icon and launch showBadge on the coroutine scope. showBadge chooses the Loomit or X3M
 * button layout from loomitEnabled and wires the click to open the matching debugging suite. The
 * constructor's function parameters default to the companion helpers, so each step can be swapped
 * out.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.badge

import android.app.Activity

import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.caldedex.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.caldedex.core.debuggingsuite.shared.view.FloatingButton
import com.weldedor.android.caldedex.core.domain.context.TopActivitiesLifecycleCallbacks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DefaultHealthCheckBadgeNotifier(
    private val loomitEnabled: () -> Boolean,
    private val topActivityProvider: () -> Activity? = ::topActivity,
    private val buttonShower: (Activity, Int, Boolean, Int?, () -> Unit) -> Unit = ::showFloatingButton,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : HealthCheckBadgeNotifier {

    // Keys ("<id>_<severity>") of the issues shown last time, used to detect new ones.
    private var lastIssueKeys: Set<String> = emptySet()

    override fun notifyIfNeeded(state: HealthCheckState) {
        when (state) {
            // An InitFailed state only logs and leaves lastIssueKeys untouched, so the next Ready
            // state is still compared with the keys from before the failure.
            HealthCheckState.InitFailed -> {
                CaldeDexLogger.debug(Category.healthCheck) { initFailedMessage() }
                return
            }
            is HealthCheckState.Ready -> Unit
        }

        // Issues of any other severity are dropped here, so they neither trigger a badge nor count
        // as seen.
        val actionableIssues = state.issues
            .values
            .filter {
                it.severity == HealthCheckIssueSeverity.CRITICAL ||
                        it.severity == HealthCheckIssueSeverity.WARNING
            }

        val currentKeys = actionableIssues
            .map { "${it.id}_${it.severity}" }
            .toSet()

        // Example: previous keys {a_WARNING} and current keys {a_WARNING, b_CRITICAL} give newKeys
        // {b_CRITICAL}. An issue whose severity changes gets a different key and so counts as new.
        val newKeys = currentKeys - lastIssueKeys

        // Stored before the early return, so resolved issues drop out and count as new again if
        // they come back. A badge that could not be shown is not retried until another new key
        // appears.
        lastIssueKeys = currentKeys

        if (newKeys.isEmpty()) return

        // Checked across all actionable issues, not only the new ones, so a new warning alongside
        // an older critical issue still gets the high icon.
        val isHighSeverity = actionableIssues.any { it.severity == HealthCheckIssueSeverity.CRITICAL }

        val iconRes = if (isHighSeverity) {
            R.drawable.com_weldedor_drawable_health_check_high
        } else {
            R.drawable.com_weldedor_drawable_health_check_mid
        }

        coroutineScope.launch {
            // The flag passed is true only when every actionable issue is a warning.
            showBadge(!isHighSeverity, iconRes)
        }
    }

    private fun showBadge(isActionable: Boolean, iconRes: Int) {
        // With no top activity nothing is shown, and the keys have already been recorded.
        val activity = topActivityProvider() ?: return
        if (loomitEnabled()) {
            buttonShower(
                activity,
                R.layout.com_weldedor_layout_button_debugger_loomit_launch,
                isActionable,
                iconRes,
            ) {
                launchLoomitDebuggingSuite(activity)
            }
        } else {
            buttonShower(
                activity,
                R.layout.com_weldedor_layout_button_debugger_x3m_launch,
                isActionable,
                iconRes,
            ) {
                launchX3mDebuggingSuite(activity)
            }
        }
    }

    /**
     * Default implementations for the constructor's function parameters, plus the log messages
     * they emit.
     */
    private companion object {
        fun initFailedMessage() = "Init failed, skipping health check badge"

        fun loomitClickMessage() = "Health check badge clicked, opening Loomit Debugging Suite"

        fun x3mClickMessage() = "Health check badge clicked, opening X3M Debugging Suite"

        fun topActivity(): Activity? = TopActivitiesLifecycleCallbacks.getTopActivity()

        fun showFloatingButton(
            activity: Activity,
            layoutRes: Int,
            isActionable: Boolean,
            iconRes: Int?,
            onClickAction: () -> Unit,
        ) = FloatingButton().showIn(activity, layoutRes, isActionable, iconRes, onClickAction)

        fun launchX3mDebuggingSuite(activity: Activity) {
            CaldeDexLogger.info(Category.healthCheck) { x3mClickMessage() }
            DebuggingSuiteActivity.launch(activity)
        }

        fun launchLoomitDebuggingSuite(activity: Activity) {
            CaldeDexLogger.info(Category.healthCheck) { loomitClickMessage() }
            LoomitDebuggingSuiteActivity.launch(activity)
        }
    }
}
