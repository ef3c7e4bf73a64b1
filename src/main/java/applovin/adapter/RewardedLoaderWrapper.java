/*
 * Turns ApplovinRewardedAdapter's callback-based prepare into a suspending call. resolve passes a
 * continuation to startLoad through WrapCallbackKt.wrapCallback. startLoad then calls prepare with
 * a LoadContinuationCallback that ties this wrapper to the continuation. Each resolve call starts
 * a new prepare on the same adapter.
 */
package applovin.adapter;

import com.drabenex.caldedex.core.utils.SafeContinuation;
import com.drabenex.caldedex.core.utils.WrapCallbackKt;

import kotlin.Unit;

public final class RewardedLoaderWrapper implements ResultCallback {
    public LoadedAd lastLoadInfo;
    public final ApplovinRewardedAdapter adapter;

    public RewardedLoaderWrapper(ApplovinRewardedAdapter adapter) {
        this.adapter = adapter;
    }

    public static final Unit startLoad(RewardedLoaderWrapper wrapper, SafeContinuation continuation) {
        continuation.getClass();
        wrapper.adapter.prepare(new LoadContinuationCallback(wrapper, continuation));
        return Unit.INSTANCE;
    }

    @Override
    public final Object resolve(kotlin.coroutines.Continuation request) {
        return WrapCallbackKt.wrapCallback(continuation -> startLoad(this, continuation), request);
    }
}
