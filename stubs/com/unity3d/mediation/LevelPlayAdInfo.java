// Stand-in for Unity LevelPlay's ad info: the ad unit, its auction, the network that filled it and its revenue.
package com.unity3d.mediation;

/**
 * Keeps only these five values, while the SDK's own LevelPlayAdInfo also reports instance,
 * placement, country and precision details.
 */
public final class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final String auctionId;
    private final String adNetwork;
    private final double revenue;

    LevelPlayAdInfo(String adUnitId, String adFormat, String auctionId, String adNetwork, double revenue) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAdUnitId() { return adUnitId; }

    public String getAdFormat() { return adFormat; }

    public String getAuctionId() { return auctionId; }

    public String getAdNetwork() { return adNetwork; }

    public double getRevenue() { return revenue; }

    @Override
    public String toString() {
        return "LevelPlayAdInfo(" + adUnitId + ", " + adFormat + ", " + auctionId + ", " + adNetwork + ", " + revenue + ")";
    }
}
