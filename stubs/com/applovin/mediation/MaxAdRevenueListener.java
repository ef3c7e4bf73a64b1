// Stand-in for AppLovin MAX's impression revenue listener (com.applovin.mediation.MaxAdRevenueListener).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
