// Stand-in for the Amazon Appstore's fulfillment result (see PurchasingService).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
