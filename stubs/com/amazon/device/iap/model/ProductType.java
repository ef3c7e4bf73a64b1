// Stand-in for the Amazon Appstore's product type (see PurchasingService).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
