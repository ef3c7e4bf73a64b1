// Stand-in for ONE store's product (see PurchaseClient); type is "inapp" or "subscription".
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetail {
    private final String productId;
    private final String type;
    private final String title;
    private final String price;
    private final String priceAmountMicros;
    private final String priceCurrencyCode;

    public ProductDetail(String productId, String type, String title, String price, String priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * The real getOriginalJson is the store's own JSON; this one is rebuilt from the six fields,
     * so every other field, subscription terms included, is absent.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("productId", productId).put("type", type).put("title", title)
                    .put("price", price).put("priceAmountMicros", priceAmountMicros)
                    .put("priceCurrencyCode", priceCurrencyCode).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Subscription and promotion terms: none here. */
    public String getFreeTrialPeriod() {
        return "";
    }

    public String getPaymentGracePeriod() {
        return "";
    }

    public String getPromotionPrice() {
        return "";
    }

    public String getPromotionPriceMicros() {
        return "";
    }

    public String getPromotionUsePeriod() {
        return "";
    }

    public String getSubscriptionPeriod() {
        return "";
    }
}
