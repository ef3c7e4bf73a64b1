/*
 * Builds the confirmation dialog for resetting a forced group and runs the given action only on
 * OK.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.app.AlertDialog
import com.drabenex.caldedex.core.R

/** The confirmations of the A/B test screens. */
internal object ABTestDialogHelper {
    /**
     * Cancel only dismisses the dialog; onConfirm runs from the positive button's click.
     */
    fun showResetGroupDialog(activity: Activity, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("Reset group")
            .setMessage(R.string.com_weldedor_string_ab_testing_banner_restart_to_original)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.com_weldedor_string_cancel, null)
            .show()
    }
}
