/*
 * Turns a callback-based banner load into a suspending call. resolve hands a continuation to
 * startLoad through WrapCallbackKt.wrapCallback. startLoad asks the BannerAdHolder to load with a
 * ContinuationLoadCallback built from this wrapper and that continuation. lastLoadInfo is what
 * ApplovinBannerAdapter reports from load.
 */
package applovin.adapter;

import com.drabenex.caldedex.core.utils.SafeContinuation;
import com.drabenex.caldedex.core.utils.WrapCallbackKt;

import kotlin.Unit;

public final class BannerLoaderWrapper implements ResultCallback {
    public LoadedAd lastLoadInfo;
    public final BannerAdHolder adapter;

    public BannerLoaderWrapper(BannerAdHolder adapter) {
        this.adapter = adapter;
    }

    public static final Unit startLoad(BannerLoaderWrapper wrapper, SafeContinuation continuation) {
        continuation.getClass();
        wrapper.adapter.load(new ContinuationLoadCallback(wrapper, continuation));
        return Unit.INSTANCE;
    }

    @Override
    public final Object resolve(kotlin.coroutines.Continuation request) {
        return WrapCallbackKt.wrapCallback(continuation -> startLoad(this, continuation), request);
    }
}
