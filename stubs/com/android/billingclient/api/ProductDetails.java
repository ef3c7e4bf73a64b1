// Stand-in for Google Play Billing's product details, read from the store's JSON of the product
// (see BillingClient). Offer extras that the store sends only for special offers (discounts,
// quantity limits, pre-orders, rentals, time windows, installments) are absent here.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    public static final class OneTimePurchaseOfferDetails {
        public static final class DiscountDisplayInfo {
            public static final class DiscountAmount {
                /**
                 * Fixed values: zero and empty strings whatever the offer, where Google Play
                 * Billing reads them from the store's JSON.
                 */
                public long getDiscountAmountMicros() {
                    return 0;
                }

                public String getDiscountAmountCurrencyCode() {
                    return "";
                }

                public String getFormattedDiscountAmount() {
                    return "";
                }
            }

            public DiscountAmount getDiscountAmount() {
                return null;
            }

            public Integer getPercentageDiscount() {
                return null;
            }
        }

        public static final class LimitedQuantityInfo {
            public int getMaximumQuantity() {
                return 0;
            }

            public int getRemainingQuantity() {
                return 0;
            }
        }

        public static final class PreorderDetails {
            public long getPreorderPresaleEndTimeMillis() {
                return 0;
            }

            public long getPreorderReleaseTimeMillis() {
                return 0;
            }
        }

        public static final class RentalDetails {
            public String getRentalExpirationPeriod() {
                return "";
            }

            public String getRentalPeriod() {
                return "";
            }
        }

        public static final class ValidTimeWindow {
            public Long getEndTimeMillis() {
                return null;
            }

            public Long getStartTimeMillis() {
                return null;
            }
        }

        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public DiscountDisplayInfo getDiscountDisplayInfo() {
            return null;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public Long getFullPriceMicros() {
            return json.has("fullPriceMicros") ? json.optLong("fullPriceMicros") : null;
        }

        public LimitedQuantityInfo getLimitedQuantityInfo() {
            return null;
        }

        public String getOfferId() {
            return json.has("offerId") ? json.optString("offerId") : null;
        }

        public List<String> getOfferTags() {
            return strings(json.optJSONArray("offerTags"));
        }

        public PreorderDetails getPreorderDetails() {
            return null;
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        public String getPurchaseOptionId() {
            return json.has("purchaseOptionId") ? json.optString("purchaseOptionId") : null;
        }

        public RentalDetails getRentalDetails() {
            return null;
        }

        public ValidTimeWindow getValidTimeWindow() {
            return null;
        }
    }

    public static final class InstallmentPlanDetails {
        public int getInstallmentPlanCommitmentPaymentsCount() {
            return 0;
        }

        public int getSubsequentInstallmentPlanCommitmentPaymentsCount() {
            return 0;
        }
    }

    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        public int getBillingCycleCount() {
            return json.optInt("billingCycleCount");
        }

        public String getBillingPeriod() {
            return json.optString("billingPeriod");
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        public int getRecurrenceMode() {
            return json.optInt("recurrenceMode");
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        PricingPhases(JSONArray phases) {
            for (int i = 0; phases != null && i < phases.length(); i++) {
                pricingPhaseList.add(new PricingPhase(phases.optJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getBasePlanId() {
            return json.optString("basePlanId");
        }

        public InstallmentPlanDetails getInstallmentPlanDetails() {
            return null;
        }

        public String getOfferId() {
            return json.has("offerId") ? json.optString("offerId") : null;
        }

        public List<String> getOfferTags() {
            return strings(json.optJSONArray("offerTags"));
        }

        public String getOfferToken() {
            return json.optString("offerIdToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(json.optJSONArray("pricingPhases"));
        }
    }

    private final JSONObject json;

    /** The store's JSON of the product; a test makes one to put in the store (BillingClient.addProduct). */
    public ProductDetails(String json) throws JSONException {
        // Accepts JSON with no productId or type. Google Play Billing throws
        // IllegalArgumentException when either is empty.
        this.json = new JSONObject(json);
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getName() {
        return json.optString("name");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        return offer != null ? new OneTimePurchaseOfferDetails(offer) : null;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        OneTimePurchaseOfferDetails offer = getOneTimePurchaseOfferDetails();
        if (offer == null) return null;
        List<OneTimePurchaseOfferDetails> list = new ArrayList<>();
        list.add(offer);
        return list;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) return null;
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        }
        return list;
    }

    public String getTitle() {
        return json.optString("title");
    }
}
