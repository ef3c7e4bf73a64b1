package applovin.adapter;

import com.drabenex.caldedex.core.utils.SafeContinuation;
import com.drabenex.caldedex.core.utils.WrapCallbackKt;

import kotlin.Unit;

/**
 * Carregador de anúncios que expõe o carregamento por callback como continuação
 */
public final class SuspendingAdLoader implements ResultCallback {

    // Dados do último anúncio carregado com sucesso
    public LoadedAd loadedAd;
    public final InterstitialAdapter2 loader;

    public SuspendingAdLoader(InterstitialAdapter2 loader) {
        this.loader = loader;
    }

    /**
     * Solicita o carregamento; o callback retoma a continuação com o resultado
     */
    public static final Unit loadSuspending(SuspendingAdLoader instance, SafeContinuation continuation) {
        // A null continuation throws before any load is requested.
        continuation.getClass();
        
        // The callback gets this loader so it can store loadedAd on success before resuming.
        instance.loader.requestLoad(new WrapperLoadCallback(instance, continuation));
        
        return Unit.INSTANCE;
    }

    @Override
    public Object resolve(kotlin.coroutines.Continuation request) {
        // Each resolve starts a new load request through the wrapped callback.
        return WrapCallbackKt.wrapCallback(continuation -> loadSuspending(this, continuation), request);
    }
}
