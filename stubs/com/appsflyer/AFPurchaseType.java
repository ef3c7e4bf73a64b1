// Stand-in for the AppsFlyer client's purchase kinds.
package com.appsflyer;

public enum AFPurchaseType {
    SUBSCRIPTION, ONE_TIME_PURCHASE
}
