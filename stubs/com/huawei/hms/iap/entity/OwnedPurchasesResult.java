// Stand-in for Huawei IAP's owned purchases answer (see IapClient): lists paired by index.
package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Keeps the given lists as passed; getters return those same list objects.
 */
public class OwnedPurchasesResult {
    private final List<String> itemList;
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> itemList, List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.itemList = itemList;
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
