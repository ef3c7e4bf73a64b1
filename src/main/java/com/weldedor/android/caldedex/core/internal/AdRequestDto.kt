package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import java.util.UUID

/** A load's request to the ad repository: the placement and the load's custom properties; [id] names this request. */
internal data class AdRequestDto(val placementId: String, val customProperties: CustomProperties) {
    val id: String = UUID.randomUUID().toString()

    /** The placement the request is served for. */
    val resolvedId: String get() = placementId
}
