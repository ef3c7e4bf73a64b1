// Stand-in for Samsung IAP's owned item (see IapHelper).
package com.samsung.android.sdk.iap.lib.vo;

/**
 * Carries only the item, type, consumability, purchase and payment ids, pass-through parameter and
 * date; IapHelper adds one per paid purchase and removes it when consumed.
 */
public final class OwnedProductVo {
    private final String itemId;
    private final String type;
    private final boolean consumable;
    private final String purchaseId;
    private final String paymentId;
    private final String passThroughParam;
    private final String purchaseDate;

    public OwnedProductVo(String itemId, String type, boolean consumable, String purchaseId, String paymentId, String passThroughParam, String purchaseDate) {
        this.itemId = itemId;
        this.type = type;
        this.consumable = consumable;
        this.purchaseId = purchaseId;
        this.paymentId = paymentId;
        this.passThroughParam = passThroughParam;
        this.purchaseDate = purchaseDate;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public boolean getIsConsumable() {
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
}
