/*
 * Describes outgoing requests as three maps: query parameters, body parameters and sending
 * options, which build combines under the keys GET, POST and SENDING_PARAMS. BankCheckReceipt is
 * the only concrete request here. Its constructor fills fixed entries such as the action name and
 * platform, then chained setters, each returning the same object, add purchase details. Product
 * details are kept in a separate map that the constructor puts under the body key "product" before
 * any setter fills it. Store-specific purchase data and analytics values go into the sending
 * options rather than the body.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSStringUtils;

public abstract class MRGSRequest
{
    /**
     * Subclasses write into these three maps directly; build only places them under fixed keys.
     */
    protected final MRGSMap mGet = new MRGSMap();
    protected final MRGSMap mPost = new MRGSMap();
    protected final MRGSMap mSendingParams = new MRGSMap();

    public MRGSMap build()
    {
        return new MRGSMap()
                .addObject("GET", mGet)
                .addObject("POST", mPost)
                .addObject("SENDING_PARAMS", mSendingParams);
    }

    public static final class BankCheckReceipt
            extends MRGSRequest
    {
        private final MRGSMap mProduct = new MRGSMap();

        /**
         * Same as passing notStore false, so this constructor always adds NOT_STORE.
         */
        public BankCheckReceipt(boolean statOnly)
        {
            this(statOnly, false);
        }

        /**
         * statOnly is recorded twice: as 1 or 0 under stat_only in the body, and as a boolean in
         * the sending options. NOT_STORE is added, set to true, only when notStore is false; with
         * notStore true the key is absent.
         */
        public BankCheckReceipt(boolean statOnly, boolean notStore)
        {
            mGet.put("action", "BankCheckReceipt");
            // The product map is stored while still empty; the title, description, SKU and price
            // setters fill it afterwards.
            mPost.put("product", mProduct);
            mPost.put("platform", "Android");
            mPost.put("stat_only", statOnly ? 1 : 0);

            mSendingParams.put("SEND_NOW", true);
            mSendingParams.put("SECURE", true);
            mSendingParams.put("PAYMENT_STAT_ONLY", statOnly);
            if (!notStore)
            {
                mSendingParams.put("NOT_STORE", true);
            }
        }

        public BankCheckReceipt setProductTitle(String productTitle)
        {
            mProduct.put("localizedTitle", productTitle);
            return this;
        }

        public BankCheckReceipt setProductDescription(String productDescription)
        {
            mProduct.put("localizedDescription", productDescription);
            return this;
        }

        /**
         * One SKU goes to three keys: sq in the query, transactionIdentifier in the body and
         * productIdentifier in the product map. transactionIdentifier is a different key from
         * transactionId, which setTransactionId writes.
         */
        public BankCheckReceipt setProductSku(String productSku)
        {
            mGet.put("sq", productSku);
            mPost.put("transactionIdentifier", productSku);
            mProduct.put("productIdentifier", productSku);

            return this;
        }

        /**
         * Stores the price as a string with no locale. setPrice(double, String) writes the same
         * price key as a number and also adds localeIdentifier.
         */
        public BankCheckReceipt setPrice(String price)
        {
            mProduct.put("price", price);
            return this;
        }

        /**
         * Builds a new one-entry map and stores it as the product's offerPrice. The overload below
         * builds the same map with a numeric price plus a localeIdentifier.
         */
        public BankCheckReceipt addOfferPrice(String offerPrice)
        {
            MRGSMap offerPriceMap = new MRGSMap();
            offerPriceMap.put("price", offerPrice);
            mProduct.put("offerPrice", offerPriceMap);
            return this;
        }

        public BankCheckReceipt addOfferPrice(double offerPrice, String localeIdentifier)
        {
            MRGSMap offerPriceMap = new MRGSMap();
            offerPriceMap.put("price", offerPrice);
            offerPriceMap.put("localeIdentifier", localeIdentifier);
            mProduct.put("offerPrice", offerPriceMap);
            return this;
        }

        public BankCheckReceipt setPrice(double price, String localeIdentifier)
        {
            mProduct.put("price", price);
            mProduct.put("localeIdentifier", localeIdentifier);

            return this;
        }

        public BankCheckReceipt setUserId(String userID)
        {
            mPost.put("userId", userID);
            return this;
        }

        public BankCheckReceipt setQuantity(int quantity)
        {
            mPost.put("quantity", quantity);
            return this;
        }

        public BankCheckReceipt setProductType(String productType)
        {
            mPost.put("productType", productType);
            return this;
        }

        public BankCheckReceipt setTransactionId(String transactionId)
        {
            mPost.put("transactionId", transactionId);
            return this;
        }

        public BankCheckReceipt setTransactionUser(String transactionUser)
        {
            mPost.put("transactionUser", transactionUser);
            return this;
        }

        public BankCheckReceipt setTransactionReceipt(String transactionReceipt)
        {
            mPost.put("transactionReceipt", transactionReceipt);
            return this;
        }

        public BankCheckReceipt setBilling(String billing)
        {
            mPost.put("billing", billing);
            return this;
        }

        public BankCheckReceipt setDeveloperPayload(String developerPayload)
        {
            mPost.put("developerPayload", developerPayload);
            return this;
        }

        public BankCheckReceipt setVerifyUrl(@NonNull String verifyUrl)
        {
            mPost.put("verifyUrl", verifyUrl);
            return this;
        }

        public BankCheckReceipt setPromoFlag(boolean promo)
        {
            mPost.put("promo", promo);
            return this;
        }

        /**
         * @param promoCode stored only when not empty
         */
        public BankCheckReceipt setPromoCode(@Nullable String promoCode)
        {
            // When the code is empty nothing is written, so a promocode set by an earlier call
            // remains.
            if (MRGSStringUtils.isNotEmpty(promoCode))
            {
                mPost.put("promocode", promoCode);
            }
            return this;
        }

        /**
         * @param currency price currency
         */
        @NonNull
        public BankCheckReceipt setAnalyticsPriceCurrency(@Nullable String currency)
        {
            // Written to the sending options, not the body.
            mSendingParams.put("currency", currency);
            return this;
        }

        /**
         * @param priceMicros price in microunits
         */
        @NonNull
        public BankCheckReceipt setAnalyticsPriceMicros(@Nullable String priceMicros)
        {
            // Also a sending option. As a string of millionths of a unit, a price of 0.99 would be
            // "990000".
            mSendingParams.put("price_micros", priceMicros);
            return this;
        }

        @NonNull
        public BankCheckReceipt setGooglePurchaseInfo(String item, String data, String signature)
        {
            // Three flat keys, whereas the Huawei and Samsung setters each nest their values in
            // one map.
            mSendingParams.put("GOOGLE_ITEM", item);
            mSendingParams.put("GOOGLE_DATA", data);
            mSendingParams.put("GOOGLE_SIGNATURE", signature);
            return this;
        }

        @NonNull
        public BankCheckReceipt setHuaweiPurchaseInfo(@NonNull String productId,
                                                      @NonNull String transactionId,
                                                      @NonNull String type,
                                                      long priceAmountMicros,
                                                      @NonNull String priceCurrencyCode)
        {
            // Same five keys as the Samsung map, but price_amount_micros is stored here as a long
            // rather than a string.
            final MRGSMap item = new MRGSMap();
            item.put("productId", productId);
            item.put("transaction_id", transactionId);
            item.put("price_amount_micros", priceAmountMicros);
            item.put("price_currency_code", priceCurrencyCode);
            item.put("type", type);

            mSendingParams.put("HUAWEI_ITEM", item);
            return this;
        }

        @NonNull
        public BankCheckReceipt setSamsungPurchaseInfo(@NonNull String productId,
                                                       @NonNull String transactionId,
                                                       @NonNull String type,
                                                       @NonNull String priceAmountMicros,
                                                       @NonNull String priceCurrencyCode)
        {
            final MRGSMap item = new MRGSMap();
            item.put("productId", productId);
            item.put("transaction_id", transactionId);
            item.put("price_amount_micros", priceAmountMicros);
            item.put("price_currency_code", priceCurrencyCode);
            item.put("type", type);

            // Huawei data goes under HUAWEI_ITEM, a separate key, so calling both setters leaves
            // both entries in the sending options.
            mSendingParams.put("SAMSUNG_ITEM", item);
            return this;
        }

        public BankCheckReceipt setCarrierId(@NonNull String carrierId)
        {
            mPost.put("carrierId", carrierId);
            return this;
        }
    }
}
