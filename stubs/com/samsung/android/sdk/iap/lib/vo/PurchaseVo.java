// Stand-in for Samsung IAP's payment result (see IapHelper).
package com.samsung.android.sdk.iap.lib.vo;

/**
 * IapHelper fills it on a paid purchase with the same purchase id, payment id and date it records
 * in the matching OwnedProductVo.
 */
public final class PurchaseVo {
    private final String itemId;
    private final boolean consumable;
    private final String purchaseId;
    private final String paymentId;
    private final String passThroughParam;
    private final String purchaseDate;
    private final String verifyUrl;

    public PurchaseVo(String itemId, boolean consumable, String purchaseId, String paymentId, String passThroughParam, String purchaseDate, String verifyUrl) {
        this.itemId = itemId;
        this.consumable = consumable;
        this.purchaseId = purchaseId;
        this.paymentId = paymentId;
        this.passThroughParam = passThroughParam;
        this.purchaseDate = purchaseDate;
        this.verifyUrl = verifyUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }
}
