/*
 * Turns banner load callbacks into a coroutine resumption. A failure resumes with an Either error.
 * A load maps the MaxAd to an Either, records a successful LoadedAd on the owning wrapper, then
 * resumes with that same result.
 */
package applovin.adapter;

import com.applovin.mediation.MaxAd;
import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.core.EitherKt;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.utils.SafeContinuation;

import kotlin.NoWhenBranchMatchedException;

public final class ContinuationLoadCallback implements BannerAdHolder.BannerLoadCallback {
    public final SafeContinuation continuation;
    /**
     * Receives the LoadedAd from each successful load.
     */
    public final BannerLoaderWrapper owner;

    public ContinuationLoadCallback(BannerLoaderWrapper bannerLoaderWrapper, SafeContinuation safeContinuation) {
        continuation = safeContinuation;
        owner = bannerLoaderWrapper;
    }

    @Override
    public void onLoadFailed(AdapterLoadError.RequestFailed error) {
        continuation.resume(EitherKt.error(error));
    }

    @Override
    public void onLoaded(MaxAd ad) {
        Either result = MaxAdMapper.toEitherResult(ad);

        if (result instanceof Either.Error) {
            EitherKt.error(((Either.Error) result).getError());
        } else if (result instanceof Either.Success) {
            // Stored before resuming, so the wrapper already holds the latest creative and network
            // when the continuation continues.
            owner.lastLoadInfo = (LoadedAd) ((Either.Success) result).getValue();
        } else {
            // Only Error and Success are handled; any other Either subtype throws.
            throw new NoWhenBranchMatchedException();
        }

        continuation.resume(result);
    }
}
