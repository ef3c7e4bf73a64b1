package com.drabenex.caldedex.core.domain.mediation

/** What changed in the app's settings for a started network. */
class MediationAdapterConfiguration(val userId: MediationAdapterProperty = MediationAdapterProperty.Unchanged)
