// Stand-in for Huawei IAP's consume result (see IapClient).
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
