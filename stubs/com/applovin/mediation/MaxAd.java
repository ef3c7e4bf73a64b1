// Stand-in for AppLovin MAX's loaded ad (com.applovin.mediation.MaxAd), whose SDK and ad server can't be had here:
// the ad that MaxAdServer filled, with its unit, network and revenue.
package com.applovin.mediation;

public final class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final String networkName;
    private final String creativeId;

    MaxAd(String adUnitId, MaxAdFormat format, double revenue, String networkName, String creativeId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        this.networkName = networkName;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    /** The revenue of one impression, in US dollars. */
    public double getRevenue() { return revenue; }
    public String getRevenuePrecision() { return "exact"; }
    public String getCreativeId() { return creativeId; }
    public String getAdReviewCreativeId() { return creativeId; }
    public String getSize() { return format.getLabel(); }
    public String getPlacement() { return null; }
    public String getNetworkName() { return networkName; }
    public String getNetworkPlacement() { return adUnitId; }
    public String getWaterfall() { return networkName; }
}
