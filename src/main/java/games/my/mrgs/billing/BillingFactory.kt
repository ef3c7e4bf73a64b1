/*
 * Picks the MRGSBilling implementation for the platform set in the service params. Only the
 * Samsung branch uses samsungParams, and any platform with no branch gets UninitializedBilling.
 */
package games.my.mrgs.billing

import android.content.Context
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.billing.internal.AmazonBilling
import games.my.mrgs.billing.internal.AndroidBilling

internal object BillingFactory {
    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun create(context: Context, params: MRGServiceParams, samsungParams: MRGSSamsungBillingParams?): MRGSBilling {
        return when (params.platform) {
            MRGSPlatform.ANDROID -> AndroidBilling(context)
            MRGSPlatform.AMAZON -> AmazonBilling(context)
            // Samsung is the one branch that takes extra parameters, and those parameters may be
            // null.
            MRGSPlatform.SAMSUNG -> SamsungBilling.create(samsungParams)
            MRGSPlatform.HUAWEI -> MRGSBillingHuawei.newInstance()
            MRGSPlatform.ONESTORE -> OneStoreBilling.newInstance()
            MRGSPlatform.FACEBOOK_CLOUD -> FacebookCloudBilling.create()
            else -> UninitializedBilling.create()
        }
    }
}
