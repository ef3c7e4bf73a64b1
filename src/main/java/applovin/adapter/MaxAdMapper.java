/*
 * Static helpers that turn MAX ads and errors into eCPM values, log strings and load results for
 * the adapters. calculateEcpm is shared by the load, revenue and result paths, so any change to it
 * alters every reported price.
 */
package applovin.adapter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.core.EitherKt;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;

import java.util.Objects;

public abstract class MaxAdMapper {
    /**
     * eCPM is revenue cast to float times 1000. For example, revenue 0.0015 gives 1.5, while zero
     * revenue gives 0 unless test mode is on.
     */
    public static final float calculateEcpm(MaxAd maxAd) {
        // With the flag set, an ad without revenue still reports a minimal price
        if (DebugFlags.isTestMode() && maxAd.getRevenue() == 0.0d) return 0.01f;
        return ((float) maxAd.getRevenue()) * 1000;
    }

    public static final String errorToString(MaxError maxError) {
        return "{ code: " + maxError.getCode() + ", message: " + maxError.getMessage() + ", mediatedNetworkErrorCode: " + maxError.getMediatedNetworkErrorCode() + ", mediatedNetworkErrorMessage: " + maxError.getMediatedNetworkErrorMessage() + " }";
    }

    /**
     * Always false unless AdFlags.autoRetryDefault is set. Only then does a null waterfall
     * count as an invalid ad.
     */
    public static final boolean isMissingWaterfall(MaxAd maxAd) {
        return (AdFlags.autoRetryDefault && (maxAd.getWaterfall() == null));
    }

    /**
     * A zero eCPM counts as "no price" and becomes a RequestFailed with code 100002. In test mode,
     * zero revenue already maps to 0.01, so this branch is not reached. A null network name makes
     * requireNonNull throw instead of returning a result.
     */
    public static final Either toEitherResult(MaxAd maxAd) {
        float ecpm = calculateEcpm(maxAd);
        if (ecpm == 0.0f) {
            return EitherKt.error(new AdapterLoadError.RequestFailed(100002, null, "No price in bid info"));
        }
        return EitherKt.success(new LoadedAd(ecpm, Objects.requireNonNull(maxAd.getNetworkName()), maxAd.getCreativeId()));
    }

    public static final String adInfoToString(MaxAd maxAd) {
        return "{ revenue: " + maxAd.getRevenue() + ", revenuePrecision: " + maxAd.getRevenuePrecision() + ", creativeIdentifier: " + maxAd.getCreativeId() + ", format: " + maxAd.getFormat() + ", size: " + maxAd.getSize() + ", placement: " + maxAd.getPlacement() + ", networkName: " + maxAd.getNetworkName() + ", networkPlacement: " + maxAd.getNetworkPlacement() + ", adReviewCreativeIdentifier: " + maxAd.getAdReviewCreativeId() + "  }";
    }
}
