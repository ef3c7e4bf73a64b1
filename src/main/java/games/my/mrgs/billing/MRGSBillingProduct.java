package games.my.mrgs.billing;

/**
 * A product that the store sells; prices in micros are strings of whole micro-units.
 */
public interface MRGSBillingProduct {
    String getSku();

    String getTitle();

    String getDescription();

    String getPrice();

    String getPriceMicros();

    String getCurrency();

    /**
     * "cons", "noncons" or "subs".
     */
    String getType();

    String getIntroductoryPeriod();

    String getIntroductoryPrice();

    String getIntroductoryPriceCycles();

    String getIntroductoryPriceMicros();

    String getOriginalPrice();

    String getOriginalPriceMicros();
}
