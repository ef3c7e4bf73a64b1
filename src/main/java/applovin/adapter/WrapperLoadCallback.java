package applovin.adapter;

import com.applovin.mediation.MaxAd;
import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.core.EitherKt;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.utils.SafeContinuation;

import kotlin.NoWhenBranchMatchedException;

/**
 * Callback de carregamento que retoma a continuação do carregador suspenso
 */
public final class WrapperLoadCallback implements InterstitialAdapter2.LoadCallback {

    /**
     * Converte o anúncio carregado, guarda os dados em caso de sucesso e retoma a continuação
     */
    @Override
    public void onLoaded(MaxAd ad) {
        Either loadResult = MaxAdMapper.toEitherResult(ad);

        if (loadResult instanceof Either.Error) {
            EitherKt.error(((Either.Error) loadResult).getError());
        } else if (loadResult instanceof Either.Success) {
            // The load data is saved on the loader before the resume below, so it is set when the
            // suspended caller continues.
            loaderHolder.loadedAd = (LoadedAd) ((Either.Success) loadResult).getValue();
        } else {
            // This branch runs only if the result is neither Error nor Success. It throws without
            // resuming the continuation.
            throw new NoWhenBranchMatchedException();
        }
        // The continuation gets the mapper's result whether it is a success or an error.
        continuation.resume(loadResult);
    }

    public final SafeContinuation continuation;
    public final SuspendingAdLoader loaderHolder;

    public WrapperLoadCallback(SuspendingAdLoader loader, SafeContinuation continuation) {
        this.continuation = continuation;
        this.loaderHolder = loader;
    }

    /**
     * Retoma a continuação com a falha de carregamento
     */
    @Override
    public void onFailed(AdapterLoadError.RequestFailed error) {
        SafeContinuation cont = this.continuation;
        // The failure is wrapped as an Either error to match the success path's result type.
        Either errorResult = EitherKt.error(error);
        cont.resume(errorResult);
    }
}
