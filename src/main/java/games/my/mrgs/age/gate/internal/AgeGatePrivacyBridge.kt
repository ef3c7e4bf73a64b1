/*
 * Lets other library-group code read or clear the stored last age range response, passing each
 * call straight to AgeGateProvider's storage.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import games.my.mrgs.age.gate.MRGSAgeRangeResponse

@RestrictTo(LIBRARY_GROUP)
internal object AgeGatePrivacyBridge {

    @JvmStatic
    fun lastResponse(context: Context): MRGSAgeRangeResponse? = AgeGateProvider.lastResponse(context)

    @JvmStatic
    fun forgetLastResponse(context: Context) {
        AgeGateProvider.forgetLastResponse(context)
    }
}
