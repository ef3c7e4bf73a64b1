/*
 * Exposes the MAX ad loader as a suspending call. loadSuspended wraps the callback API so that a
 * ContinuationAdCallback resumes it, and on success that callback also records the ad here.
 */
package app.caldedex.adapters;

import com.drabenex.caldedex.core.utils.SafeContinuation;
import com.drabenex.caldedex.core.utils.WrapCallbackKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SuspendAdLoader implements AdLoaderContract {
    /**
     * Written only on successful mapping and never cleared on failure, so it holds the last
     * successful ad.
     */
    public LoadedAd loadedAd;
    public final MaxAdLoader adLoader;

    public SuspendAdLoader(MaxAdLoader adLoader) {
        this.adLoader = adLoader;
    }

    /**
     * Starts one load whose callback is bound to this loader and continuation; returns Unit to fit
     * the Kotlin lambda shape.
     */
    public static final Unit loadAd(
            SuspendAdLoader suspendLoader,
            SafeContinuation continuation
    ) {
        suspendLoader.adLoader.load(
                new ContinuationAdCallback(suspendLoader, continuation)
        );
        return Unit.INSTANCE;
    }

    // Suspends until the ad loader reports a result through the continuation
    @Override
    public final Object loadSuspended(Continuation continuation) {
        return WrapCallbackKt.wrapCallback(cont -> loadAd(this, cont), continuation);
    }
}
