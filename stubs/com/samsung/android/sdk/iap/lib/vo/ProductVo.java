// Stand-in for Samsung IAP's product (see IapHelper); type is "item" or "subscription".
package com.samsung.android.sdk.iap.lib.vo;

/**
 * A product built by the test, whose price string is made here from the currency code and price
 * with two decimals, e.g. "USD" and 1.5 give "USD1.50", rather than coming from the store.
 */
public final class ProductVo {
    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final Double itemPrice;
    private final String currencyCode;
    private final String type;
    private final boolean consumable;

    public ProductVo(String itemId, String itemName, String itemDesc, Double itemPrice, String currencyCode, String type, boolean consumable) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemPrice = itemPrice;
        this.currencyCode = currencyCode;
        this.type = type;
        this.consumable = consumable;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getItemPriceString() {
        return String.format(java.util.Locale.US, "%s%.2f", currencyCode, itemPrice);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getType() {
        return type;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public String dump() {
        return "itemId: " + itemId + ", type: " + type + ", price: " + getItemPriceString();
    }
}
