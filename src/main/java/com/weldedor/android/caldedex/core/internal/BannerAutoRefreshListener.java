/*
 * Handles the outcome of a banner network's own auto refresh. Both callbacks first ask
 * stateProvider for the last successful result, and without one they only log an error. On
 * success, a new Success keeps the previous information, latency and mapping, takes the
 * sub-network, creative id and a recalculated eCPM from the load data, is saved through
 * resultSink, and then refreshes the banner. On failure, a Failure built from the previous
 * information is saved and the banner's listener is told NoFill. Both paths wrap their single
 * result through withSession, which counts the load per placement and copies stateProvider with a
 * new session.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.api.Banner;
import com.drabenex.caldedex.core.api.entities.LoadError;
import com.drabenex.caldedex.core.api.listeners.LoadListener;
import com.drabenex.caldedex.core.domain.banner.BannerAdapter;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper;
import com.drabenex.caldedex.core.utils.logging.AdTypeLogger;
import com.drabenex.caldedex.core.utils.logging.Level;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener used for banner network auto refresh:
 * - If load is finished with error, onFailedToLoad is triggered on the banner's listener with NoFill.
 * - If load is finished successfully, banner is refreshed in [onLoaded].
 * @property bannerAdapter bannerAdapter used to refresh the banner
 * @property stateProvider repository to get success result
 * @property resultSink repository to save new result
 */
public final class BannerAutoRefreshListener implements LoadableListener {
    @NotNull
    public final Banner banner;
    @NotNull
    public final BannerAdapter bannerAdapter;
    /**
     * This is both the source of the previous success and the base object that withSession copies
     * for each new load result.
     */
    @NotNull
    public final InternalLoadResult stateProvider;
    @NotNull
    public final AdTypeLogger logger;
    @NotNull
    public final NotifierService resultSink;
    @NotNull
    public final AdEventHandler sessionInfo;
    /**
     * The current value of its ecpmSource is written into every load result that withSession
     * builds.
     */
    @NotNull
    public final InternalLoadResultFactory pricing;

    public BannerAutoRefreshListener(@NotNull Banner banner, @NotNull BannerAdapter bannerAdapter,
            @NotNull InternalLoadResult stateProvider, @NotNull AdTypeLogger logger, @NotNull NotifierService resultSink,
            @NotNull AdEventHandler sessionInfo, @NotNull InternalLoadResultFactory pricing) {
        this.banner = banner;
        this.bannerAdapter = bannerAdapter;
        this.stateProvider = stateProvider;
        this.logger = logger;
        this.resultSink = resultSink;
        this.sessionInfo = sessionInfo;
        this.pricing = pricing;
    }

    @Override
    public final void onLoaded(@Nullable String creativeId) {
        // Delegates to the AdapterLoadInfo overload, so the bare creative-id callback and the full
        // callback share one handler.
        onLoaded(new AdapterLoadInfo(creativeId, null, null, 6, null));
    }

    public static final String autoRefreshSucceededMessage() {
        return "Network autorefresh succeeded.";
    }

    /**
     * This is referenced as a message supplier by the error log in onLoaded, and its text matches
     * autoRefreshFailedMessage.
     */
    public static final String autoRefreshFailedNoPreviousMessage() {
        return "Network autorefresh failed. Previous success was null!";
    }

    @Override
    public final void onLoaded(@NotNull AdapterLoadInfo data) {
        // Without a previous success there is no information, latency or mapping to carry over, so
        // nothing is saved and the banner is not refreshed.
        AdResult.Success previousSuccess = stateProvider.lastSuccess();
        AdTypeLogger logger = this.logger;
        if (previousSuccess == null) {
            logger.log(Level.ERROR, BannerAutoRefreshListener::autoRefreshFailedNoPreviousMessage);
        } else {
            logger.log(Level.INFO, BannerAutoRefreshListener::autoRefreshSucceededMessage);
            // Information, latency and mapping come from the previous success, while the eCPM is
            // recomputed from the new load data using the previous eCPM and its origin as inputs.
            AdResult.Success result = new AdResult.Success(
                previousSuccess.information,
                previousSuccess.latency,
                data.getSubNetwork(),
                data.getCreativeId(),
                ReportedEcpmCalculator.calculate(data, previousSuccess.information.ecpm,
                        previousSuccess.information.ecpmOrigin),
                previousSuccess.mapping
            );
            InternalLoadResult freshLoadResult = withSession(CollectionsKt.e(result));
            // The result is saved first, and then the same object is handed to the banner, so the
            // stored result and the refreshed banner carry the same session and eCPM.
            resultSink.onLoadResult(freshLoadResult);
            banner.refreshBannerByNetwork$com_weldedor_android_caldedex_core(bannerAdapter, freshLoadResult);
        }
    }

    public static final String autoRefreshFailedMessage() {
        return "Network autorefresh failed. Previous success was null!";
    }

    public static final String autoRefreshErrorMessage(AdapterLoadError adapterError) {
        return "Network autorefresh failed. Error: code=" + adapterError.getCode() + ", message=" + adapterError.getMessage();
    }

    @Override
    public final void onFailedToLoad(@NotNull AdapterLoadError error) {
        // This is the same guard as in onLoaded: with no previous success the failure is only
        // logged, and no listener is called.
        AdResult.Success previousSuccess = stateProvider.lastSuccess();
        AdTypeLogger logger = this.logger;
        if (previousSuccess == null) {
            logger.log(Level.ERROR, BannerAutoRefreshListener::autoRefreshFailedMessage);
        } else {
            // The adapter's real code and message appear only in this log line, because the
            // listener below always receives NoFill.
            logger.log(Level.INFO, () -> autoRefreshErrorMessage(error));
            // The Failure reuses the previous information and latency, and the adapter error is
            // converted to an instance error.
            AdResult.Failure result = new AdResult.Failure(
                previousSuccess.information,
                previousSuccess.latency,
                AdapterLoadErrorMapper.toInstanceError(error),
                null
            );
            InternalLoadResult freshLoadResult = withSession(CollectionsKt.e(result));
            resultSink.onLoadResult(freshLoadResult);
            // The listener is optional, and with none set the failure is only stored.
            LoadListener listener = banner.getListener();
            if (listener != null) {
                listener.onFailedToLoad(LoadError.NoFill.INSTANCE, AdInfoMapper.toAdInfo(freshLoadResult));
            }
        }
    }

    // Counts this load for the placement and copies the current result with the new results and session.
    private InternalLoadResult withSession(List results) {
        AdEventHandler handler = sessionInfo;
        String placementId = banner.getPlacementId();
        String sessionId = handler.sessionIdProvider.getSessionId();
        // Counters are shared per placement across listeners through the handler's concurrent map.
        ConcurrentHashMap counters = handler.placementCounters.counters;
        Object counter = counters.get(placementId);
        if (counter == null) {
            counter = new AtomicInteger(0);
            // If another thread inserts a counter between get and putIfAbsent, its counter is
            // adopted, so no increment is lost.
            Object existing = counters.putIfAbsent(placementId, counter);
            if (existing != null) {
                counter = existing;
            }
        }
        // The first load for a placement yields 1, and for example the third yields 3.
        int loadCount = ((AtomicInteger) counter).incrementAndGet();
        AdLifecycle session = new AdLifecycle(sessionId, loadCount, handler.stats, null);
        // The returned object is a copy of stateProvider carrying the current eCPM, the new
        // single-item results and the new session.
        return InternalLoadResult.copy$default(
            stateProvider,
            pricing.ecpmSource.current(),
            results,
            session,
            null,
            null,
            8166
        );
    }
}
