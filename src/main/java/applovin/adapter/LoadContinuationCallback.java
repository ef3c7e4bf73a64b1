package applovin.adapter;

import com.applovin.mediation.MaxAd;
import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.core.EitherKt;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.utils.SafeContinuation;

import kotlin.NoWhenBranchMatchedException;

/**
 * Callback de carregamento que retoma a continuação com o resultado do anúncio
 */
public final class LoadContinuationCallback implements ApplovinRewardedAdapter.LoadCallback {

    /**
     * Retoma a continuação com a falha de carregamento
     */
    @Override
    public void onLoadFailed(AdapterLoadError.RequestFailed failure) {
        SafeContinuation continuation = this.continuation;
        
        // The network failure is wrapped as an Either error so the caller sees one result type for
        // both callbacks.
        Either errorResult = EitherKt.error(failure);
        continuation.resume(errorResult);
    }

    /**
     * Converte o anúncio carregado, guarda os dados em caso de sucesso e retoma a continuação
     */
    @Override
    public void onLoaded(MaxAd ad) {
        Either result = MaxAdMapper.toEitherResult(ad);

        // On success the load data is saved before the resume below, so code that runs after the
        // continuation resumes can already read lastLoadInfo.
        if (result instanceof Either.Error) {
            EitherKt.error(((Either.Error) result).getError());
        } else if (result instanceof Either.Success) {
            requestHolder.lastLoadInfo = (LoadedAd) ((Either.Success) result).getValue();
        } else {
            // This branch runs only if the mapped result is neither Error nor Success; it throws,
            // and the continuation is never resumed.
            throw new NoWhenBranchMatchedException();
        }
        // Both branches resume with the mapper's result, so a mapping error reaches the caller as
        // it came.
        continuation.resume(result);
    }

    public final SafeContinuation continuation;
    public final RewardedLoaderWrapper requestHolder;

    public LoadContinuationCallback(RewardedLoaderWrapper requestHolder, SafeContinuation continuation) {
        this.continuation = continuation;
        this.requestHolder = requestHolder;
    }
}
