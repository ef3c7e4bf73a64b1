// Stand-in for the Amazon Appstore's receipt (see PurchasingService).
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the id, SKU and type, unlike the Appstore's receipt, which also has purchase and
 * cancel dates and isCanceled().
 */
public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("itemType", productType.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
