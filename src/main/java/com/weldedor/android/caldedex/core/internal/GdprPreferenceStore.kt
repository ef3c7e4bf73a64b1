package com.weldedor.android.caldedex.core.internal

/** The TCF vendor consents (IABTCF_VendorConsents), read by vendor id as the purposes are. */
class GdprPreferenceStore : ConsentPreferenceStore()
