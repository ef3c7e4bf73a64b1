/*
 * Supplies the banner flavour of ServerBidderFactory: create hands back whatever the network's
 * createBannerServerBidderAdapter returns, either a load error or an adapter, or null.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderAdapter;
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ServerBidderFactory} that asks the network for its banner server bidder adapter.
 */
public final class BannerBidderAdapterFactory implements ServerBidderFactory {

    @Nullable
    @Override
    public Either<AdapterLoadError, ServerBidderAdapter> create(@NotNull ServerBidderNetwork network) {
        return network.createBannerServerBidderAdapter();
    }

}
