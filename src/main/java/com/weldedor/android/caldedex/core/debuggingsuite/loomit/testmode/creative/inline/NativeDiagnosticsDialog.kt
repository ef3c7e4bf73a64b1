/*
 * Builds an alert dialog whose message is the report's text, one line per layout view; the OK
 * button has no listener, so tapping it only dismisses the dialog.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import android.app.AlertDialog
import android.content.Context

/** Shows a native test ad's integration report. */
internal object NativeDiagnosticsDialog {
    fun show(context: Context, report: NativeIntegrationReport) {
        AlertDialog.Builder(context)
            .setTitle("Native ad integration")
            .setMessage(report.toString())
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
