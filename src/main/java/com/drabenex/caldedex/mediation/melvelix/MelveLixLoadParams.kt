/*
 * Builds per-load settings from an untyped map. It returns InvalidConfiguration only when
 * "adunit_id" is missing or null, and otherwise reads optional strings, a price floor, consent, an
 * autorefresh flag and custom properties.
 */
package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.mediation.ironsource.Consent

internal data class MelveLixLoadParams(
    val adUnitId: String,
    val consent: Consent,
    val adSpace: String?,
    val priceFloor: Double?,
    val apsSlotId: String?,
    val enableAutorefresh: Boolean,
    val userCustomProperties: Map<String, Any?>
) {

    companion object {

        /**
         * Same rule as in the init parser: properties pass only when the enable key is present,
         * and a non-Map value gives an empty map.
         */
        private fun extractUserCustomProperties(params: Map<String, Any?>): Map<String, Any?> {
            if (params.containsKey("adapter_melvelix_user_custom_properties_enabled")) {
                return params["adapter_user_custom_properties"] as? Map<String, Any?> ?: emptyMap()
            }
            return emptyMap()
        }

        fun fromMap(params: Map<String, Any?>): Either<AdapterLoadError, MelveLixLoadParams> {
            val adUnitId = params["adunit_id"]?.toString() ?: return error(AdapterLoadError.InvalidConfiguration)
            val adSpace = params["adapter_ad_space"]?.toString()
            // Unparseable text gives null, the same as an absent key.
            val priceFloor = params["_pf"]?.toString()?.toDoubleOrNull()
            val apsSlotId = params["aps_slot_id"]?.toString()
            // Autorefresh ends up on when either this generic key or the adapter-specific key
            // holds "true". Missing or unparseable values count as false.
            val enableAutorefresh = (params["enable_autorefresh"]?.toString()?.toBoolean() ?: false)
            val adapterEnableAutorefresh = (params["adapter_melvelix_enable_autorefresh"]?.toString()?.toBoolean() ?: false)
            val userCustomProperties = extractUserCustomProperties(params)

            return success(
                MelveLixLoadParams(
                    adUnitId,
                    Consent.fromParams(params),
                    adSpace,
                    priceFloor,
                    apsSlotId,
                    enableAutorefresh || adapterEnableAutorefresh,
                    userCustomProperties
                )
            )
        }

    }
}
