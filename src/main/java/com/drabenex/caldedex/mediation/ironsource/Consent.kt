/*
 * Reads the do-not-sell, child-directed and economic-area values from ad params into a Consent. It
 * also caches the consent vendor id in the companion.
 */
package com.drabenex.caldedex.mediation.ironsource

internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {

    companion object {
        /**
         * Once a parsable id is stored, later params never replace it.
         */
        var savedVendorId: Int? = null

        fun fromParams(params: Map<String, Any?>): Consent {
            if (savedVendorId == null) {
                savedVendorId = parseVendorId(params)
            }
            return Consent(
                doNotSell = params["com_drabenex_caldedex_do_not_sell"] as? Boolean,
                isChildDirected = params["com_weldedor_caldedex_is_child_directed"] as? Boolean,
                economicArea = params["com_drabenex_caldedex_economic_area"]?.toString(),
            )
        }

        private fun parseVendorId(params: Map<String, Any?>): Int? {
            // Only a String is accepted: "12" becomes 12, while an Int 12 or "abc" gives null.
            return (params.get("ac_vendor_id") as? String)?.toIntOrNull()
        }
    }
}
