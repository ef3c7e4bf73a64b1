// Stand-in for the Amazon Appstore's SDK modes (see LicensingService).
package com.amazon.device.drm.model;

public enum AppstoreSDKModes {
    PRODUCTION,
    SANDBOX
}
