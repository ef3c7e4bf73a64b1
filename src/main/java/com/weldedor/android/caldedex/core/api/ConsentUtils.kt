/*
 * Gives static read access to consent state: a ConsentStore is taken from ServiceLocator once,
 * when the object is first used, and each getter queries it again on every call, passing nullable
 * answers through unchanged.
 */
package com.weldedor.android.caldedex.core.api

import com.weldedor.android.caldedex.core.internal.ConsentStore
import com.weldedor.android.caldedex.core.internal.ServiceLocator

object ConsentUtils {
    private val consentStore: ConsentStore = ServiceLocator.consentStore.value
    @JvmStatic val gdprApplies: Int get() = consentStore.gdprApplies()
    @JvmStatic val tcString: String? get() = consentStore.consentStorageReader.getTCString()
    @JvmStatic val acString: String? get() = consentStore.consentStorageReader.getACString()
    @JvmStatic val usPrivacyString: String? get() = consentStore.consentStorageReader.getUsPrivacyString()
    @JvmStatic fun hasTcConsent(vendorId: Int): Boolean? = consentStore.personalGdpr(vendorId)
    @JvmStatic fun hasAcConsent(acId: Int): Boolean? = consentStore.additionalConsent(acId)
}
