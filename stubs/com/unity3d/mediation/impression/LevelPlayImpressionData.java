// Stand-in for Unity LevelPlay's impression data: the auction, the ad format, the network and the revenue.
package com.unity3d.mediation.impression;

/**
 * Holds only four impression values; the public class carries more, such as the country.
 */
public final class LevelPlayImpressionData {
    private final String auctionId;
    private final String adFormat;
    private final String adNetwork;
    private final Double revenue;

    public LevelPlayImpressionData(String auctionId, String adFormat, String adNetwork, Double revenue) {
        this.auctionId = auctionId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAuctionId() { return auctionId; }

    public String getAdFormat() { return adFormat; }

    public String getAdNetwork() { return adNetwork; }

    public Double getRevenue() { return revenue; }

    @Override
    public String toString() {
        return "LevelPlayImpressionData(" + auctionId + ", " + adFormat + ", " + adNetwork + ", " + revenue + ")";
    }
}
