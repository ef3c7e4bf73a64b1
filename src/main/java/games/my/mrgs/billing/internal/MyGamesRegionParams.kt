/*
 * Supplies the store country code for a MyGames region request through a builder. build wraps the
 * builder itself rather than copying its value, and getStoreCountryCode reads from the builder on
 * every call. Setting a new code on the same builder after build therefore changes what
 * already-built params return.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.billing.MRGSMyGamesBillingRequestRegionParams

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesRegionParams(private val builder: RegionParamsBuilder)
    : MRGSMyGamesBillingRequestRegionParams()  {

        override fun getStoreCountryCode(): String? { return builder.getStoreCountryCode2() }

        class RegionParamsBuilder : Builder() {
            private var storeCountryCode: String? = null

            fun getStoreCountryCode2(): String? {
                return storeCountryCode
            }

            override fun build(): MRGSMyGamesBillingRequestRegionParams {
                return MyGamesRegionParams(this)
            }

            /**
             * Returns the same builder so calls can be chained; a null code is stored as it is.
             */
            override fun setStoreCountryCode(countryCode: String?): Builder {
                assignStoreCountryCode(countryCode)
                return this
            }

            fun assignStoreCountryCode(countryCode: String?) {
                storeCountryCode = countryCode;
            }
        }


}
