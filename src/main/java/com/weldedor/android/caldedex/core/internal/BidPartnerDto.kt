/*
 * Gson-mapped bid partner entry with an id, a name and free-form params, converted into the domain
 * BidPartner by passing all three fields through unchanged.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

internal data class BidPartnerDto(
    @SerializedName(value = "id")
    val id: String,
    @SerializedName(value = "name")
    val name: String,
    @SerializedName(value = "params")
    val params: Map<String, Any>,
) {

    fun toBidPartner(): BidPartner {
        return BidPartner(id, name, params)
    }

}
