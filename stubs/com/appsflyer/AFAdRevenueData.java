// Stand-in for the AppsFlyer client's ad revenue: the network that paid, the mediation, currency
// and amount.
package com.appsflyer;

public class AFAdRevenueData {
    private final String monetizationNetwork;
    private final String mediationNetwork;
    private final String currencyIso4217Code;
    private final double revenue;

    /**
     * The mediation network is a plain string here, while the AppsFlyer client's constructor takes
     * its MediationNetwork enum.
     */
    public AFAdRevenueData(String monetizationNetwork, String mediationNetwork, String currencyIso4217Code, double revenue) {
        this.monetizationNetwork = monetizationNetwork;
        this.mediationNetwork = mediationNetwork;
        this.currencyIso4217Code = currencyIso4217Code;
        this.revenue = revenue;
    }

    public String getMonetizationNetwork() {
        return monetizationNetwork;
    }

    public String getMediationNetwork() {
        return mediationNetwork;
    }

    public String getCurrencyIso4217Code() {
        return currencyIso4217Code;
    }

    public double getRevenue() {
        return revenue;
    }
}
