/*
 * Converts each domain evidence variant into the matching UI variant, copying the count and the
 * same detail fields in the same order. The when has no else branch, so a new EvidenceItem subtype
 * stops compilation until it gets its own branch here.
 */
@file:JvmName("EvidenceItemUIKt")

package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model

/**
 * Maps an [EvidenceItem] to its [EvidenceItemUI] representation.
 */
internal fun EvidenceItem.toEvidenceItemUI(): EvidenceItemUI =
    when (this) {
        is EvidenceItem.AdapterEvidenceItem -> EvidenceItemUI.AdapterEvidenceItemUI(count, adapterName)
        is EvidenceItem.AdTypeEvidenceItem -> EvidenceItemUI.AdTypeEvidenceItemUI(count, adType, placementId)
        is EvidenceItem.UserPropertiesEvidenceItem -> {
            // userId and customProperties are passed through unchanged, nulls included.
            EvidenceItemUI.UserPropertiesEvidenceItemUI(count, userId, customProperties)
        }

        is EvidenceItem.EventEvidenceItem -> EvidenceItemUI.EventEvidenceItemUI(count, eventName, eventProperties)
        is EvidenceItem.PurchaseEvidenceItem -> EvidenceItemUI.PurchaseEvidenceItemUI(count, purchase, price)
        is EvidenceItem.GenericEvidenceItem -> EvidenceItemUI.GenericEvidenceItemUI(count)
    }
