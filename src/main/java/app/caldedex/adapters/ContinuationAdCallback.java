/*
 * Turns the ad loader's callbacks into the result of a suspended load. A failed request resumes
 * the waiting continuation with an error. A loaded MaxAd is first mapped to a LoadedAd. On success
 * that ad is recorded on the owning SuspendAdLoader, and the continuation always resumes with the
 * mapping result.
 */
package app.caldedex.adapters;

import com.applovin.mediation.MaxAd;
import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.core.EitherKt;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.utils.SafeContinuation;

import kotlin.NoWhenBranchMatchedException;

public final class ContinuationAdCallback implements MaxAdLoader.LoadCallback {
    public final SafeContinuation continuation;
    public final SuspendAdLoader suspendLoader;

    public ContinuationAdCallback(SuspendAdLoader suspendLoader, SafeContinuation continuation) {
        this.continuation = continuation;
        this.suspendLoader = suspendLoader;
    }

    @Override
    public final void onLoadFailed(AdapterLoadError.RequestFailed error) {
        // A request failure skips mapping entirely, and the loader's loadedAd is left untouched.
        continuation.resume(EitherKt.error(error));
    }

    @Override
    public final void onAdLoaded(MaxAd maxAd) {
        // Mapping can itself fail, so a network-level success may still come back as an Error.
        Either loadedAdOrLoadError = AdMappingKt.toLoadedAd(maxAd);

        // On success the mapped ad is stored on the loader before the continuation resumes
        if (loadedAdOrLoadError instanceof Either.Success) {
            suspendLoader.loadedAd = (LoadedAd) ((Either.Success) loadedAdOrLoadError).getValue();
        } else if (loadedAdOrLoadError instanceof Either.Error) {
            EitherKt.error(((Either.Error) loadedAdOrLoadError).getError());
        } else {
            throw new NoWhenBranchMatchedException();
        }
        // The mapping result is passed through as-is, so the caller sees the same Success or Error
        // that was produced above.
        continuation.resume(loadedAdOrLoadError);
    }

}
