/*
 * Defines the presentation-side evidence types as a sealed, Serializable family. Every variant
 * carries a count, and most add detail strings that are required or optional for their kind.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

import java.io.Serializable

/**
 * UI wrapper for [EvidenceItem] that includes a count for each item.
 */
sealed class EvidenceItemUI : Serializable {
    /**
     * Overriding members keep this internal visibility, so code outside the module cannot read
     * count on any variant.
     */
    internal abstract val count: Int

    data class AdTypeEvidenceItemUI(
        override val count: Int,
        val adType: String,
        val placementId: String? = null,
    ) : EvidenceItemUI()

    data class AdapterEvidenceItemUI(
        override val count: Int,
        val adapterName: String,
    ) : EvidenceItemUI()

    data class UserPropertiesEvidenceItemUI(
        override val count: Int,
        val userId: String? = null,
        val customProperties: String? = null,
    ) : EvidenceItemUI()

    data class PurchaseEvidenceItemUI(
        override val count: Int,
        val purchase: String,
        val price: String? = null,
    ) : EvidenceItemUI()

    data class EventEvidenceItemUI(
        override val count: Int,
        val eventName: String,
        val eventProperties: String? = null,
    ) : EvidenceItemUI()

    /**
     * Carries only the count, for evidence that has no kind-specific details.
     */
    data class GenericEvidenceItemUI(
        override val count: Int,
    ) : EvidenceItemUI()
}
