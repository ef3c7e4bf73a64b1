// Stand-in for the ironSource/LevelPlay SDK's ad info (of a LevelPlay native ad here): the network that filled the ad
// and its revenue.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adNetwork;
    private final double revenue;

    public AdInfo(String adNetwork, double revenue) {
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAdNetwork() { return adNetwork; }

    public double getRevenue() { return revenue; }

    @Override
    public String toString() { return "AdInfo(" + adNetwork + ", " + revenue + ")"; }
}
