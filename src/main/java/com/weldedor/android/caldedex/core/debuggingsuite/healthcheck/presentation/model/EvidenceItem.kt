package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

/**
 * Represents a single piece of evidence.
 * Each type has a count and optional metadata.
 */
sealed class EvidenceItem {
    /**
     * Being internal, each subclass's override also stays internal. Code outside this module can
     * pass a count to the constructors but cannot read it back. No range is enforced, so zero or
     * negative counts are accepted. Count still takes part in each data class's equals, hashCode
     * and copy.
     */
    internal abstract val count: Int

    /**
     * Evidence about an adapter.
     */
    data class AdapterEvidenceItem(
        override val count: Int,
        val adapterName: String
    ) : EvidenceItem()

    /**
     * Evidence about an event and its properties.
     */
    data class EventEvidenceItem(
        override val count: Int,
        val eventName: String,
        val eventProperties: String? = null
    ) : EvidenceItem()

    /**
     * Evidence about a purchase.
     */
    data class PurchaseEvidenceItem(
        override val count: Int,
        val purchase: String,
        val price: String? = null
    ) : EvidenceItem()

    /**
     * Evidence about user properties.
     */
    data class UserPropertiesEvidenceItem(
        override val count: Int,
        val userId: String? = null,
        val customProperties: String? = null
    ) : EvidenceItem()

    /**
     * Evidence about an ad type.
     */
    data class AdTypeEvidenceItem(
        override val count: Int,
        val adType: String,
        val placementId: String? = null
    ) : EvidenceItem()

    /**
     * Generic evidence holding only a count.
     */
    data class GenericEvidenceItem(
        override val count: Int
    ) : EvidenceItem()
}
