/*
 * Implements the server bidder factory as a stub that never builds an adapter: whatever network it
 * receives, create returns the UnsupportedType load error.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.core.Either;
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderAdapter;
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderNetwork;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server bidder factory that reports every network as an unsupported type.
 */
public final class UnsupportedBidderFactory implements ServerBidderFactory {
    @Override
    @Nullable
    public final Either<AdapterLoadError, ServerBidderAdapter> create(@NotNull ServerBidderNetwork network) {
        // A new Error wrapper is created on each call around the shared UnsupportedType instance,
        // and the network argument is never read, so callers always take their error path.
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }
}
