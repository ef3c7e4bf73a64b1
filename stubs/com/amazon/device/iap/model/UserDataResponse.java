// Stand-in for the Amazon Appstore's user answer (see PurchasingService); nothing here asks for it.
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
