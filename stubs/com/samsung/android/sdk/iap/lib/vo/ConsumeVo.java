// Stand-in for Samsung IAP's consumed item (see IapHelper).
package com.samsung.android.sdk.iap.lib.vo;

public final class ConsumeVo {
    private final String purchaseId;

    public ConsumeVo(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String dump() {
        return "purchaseId: " + purchaseId;
    }
}
