/*
 * Asks for the user's age range on the Amazon platform by querying the content URI built below
 * from its scheme, authority and path. The query runs on Dispatchers.IO, off the caller's thread.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import games.my.mrgs.MRGSPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@RestrictTo(LIBRARY)
internal class AmazonAgeGate : BaseAgeGate() {
    override val name: String = "MRGSAmazonAgeGate"
    override val domain: String = "com.amazon"

    override val platformSandbox: MRGSPlatform = MRGSPlatform.AMAZON

    override suspend fun requestAgeRange(context: Context): AgeRangeResponse {
        return withContext(Dispatchers.IO) {
            context.queryAgeRageOrException(MRGSPlatform.AMAZON) {
                scheme("content")
                authority("amzn_test_appstore")
                path("getUserAgeData")
            }
        }
    }
}
