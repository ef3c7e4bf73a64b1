package com.braviria

/**
 * What the app knows of its user and device and hands to the SDK: consent strings, device ids, the services
 * SDK's device id. The ads' templates read them.
 */
class BraviriaParams {
    var consentString: String? = null
    var gppConsentString: String? = null
    var gppSectionsApplies: String? = null
    var tcfConsentString: String? = null
    var tcfGdprApplies: Boolean? = null
    var usPrivacyConsentString: String? = null
    var isAgeRestrictedUser: Boolean? = null
    var deviceAndroidId: String? = null
    var deviceImei: String? = null
    var deviceMac: String? = null
    var mrgsDeviceId: String? = null
}
