// Stand-in helper, no LevelPlay class: one ad of the LevelPlay stand-in (interstitial, rewarded, banner), its load
// for its ad unit (a fill or a no fill as LevelPlay.fill set it) and the impression it reports.
package com.unity3d.mediation;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import java.util.UUID;
import java.util.function.Consumer;

public class StandInAd {
    /** LevelPlay's code for a load that no network filled. */
    public static final int NO_FILL = 509;

    protected final String adUnitId;
    private final String adFormat;
    private volatile LevelPlayAdInfo loaded;
    private volatile LevelPlayImpressionDataListener impressionListener;

    protected StandInAd(String adUnitId, String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListener = listener;
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    /** The ad unit's fill, as LevelPlay.fill set it (revenue, network), or null for no fill. */
    public static Object[] fillOf(String adUnitId) {
        return LevelPlay.FILLS.get(adUnitId);
    }

    /** Loads on the main thread: the ad unit's fill gives a new auction's ad info, else a no fill. */
    protected void load(Consumer<LevelPlayAdInfo> onLoaded, Consumer<LevelPlayAdError> onFailed) {
        LevelPlay.post(() -> {
            Object[] fill = fillOf(adUnitId);
            if (fill == null) {
                loaded = null;
                onFailed.accept(new LevelPlayAdError(adUnitId, NO_FILL, "No fill"));
                return;
            }
            loaded = new LevelPlayAdInfo(adUnitId, adFormat, UUID.randomUUID().toString(), (String) fill[1], (Double) fill[0]);
            onLoaded.accept(loaded);
        });
    }

    /** The loaded ad, used up by its show; an empty one when none is loaded. */
    protected LevelPlayAdInfo take() {
        LevelPlayAdInfo info = loaded;
        loaded = null;
        return info;
    }

    protected LevelPlayAdInfo none() {
        return new LevelPlayAdInfo(adUnitId, adFormat, "", "", 0);
    }

    /** The ad's impression, told to its own impression listener and to the SDK's. */
    protected void impression(LevelPlayAdInfo info) {
        LevelPlayImpressionData data = new LevelPlayImpressionData(info.getAuctionId(), adFormat, info.getAdNetwork(), info.getRevenue());
        LevelPlayImpressionDataListener own = impressionListener;
        if (own != null) own.onImpressionSuccess(data);
        for (LevelPlayImpressionDataListener listener : LevelPlay.IMPRESSION_LISTENERS) listener.onImpressionSuccess(data);
    }
}
