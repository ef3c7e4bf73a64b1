/*
 * Turns the dialog's ResultReceiver callback into onAgreementAccepted. Because the Handler uses
 * the main looper, the result is handled on the main thread.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal abstract class GDPRDialogResultReceiver : ResultReceiver(Handler(Looper.getMainLooper())) {

    abstract fun onAgreementAccepted(accepted: Boolean, advertisingAccepted: Boolean)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Any code other than RESULT_OK counts as declined. Missing data, or a missing key, means
        // advertising was not accepted.
        val accepted = resultCode == Activity.RESULT_OK
        val advertisingAccepted = resultData?.getBoolean("ADVERTISING_ACCEPT_RESULT") ?: false
        onAgreementAccepted(accepted, advertisingAccepted)
    }
}
