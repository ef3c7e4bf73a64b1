package com.drabenex.caldedex.core.domain.mediation.adapters

import com.drabenex.caldedex.core.domain.mediation.MediationAdapterProperty

/** An adapter whose loaded ad's info may change after its load (a new eCPM or network). */
interface AdapterLoadInfoProvider {
    val updatedLoadInfo: MediationAdapterProperty
}
