/*
 * Declares two suspending lookups of ad settings, one for a waterfall request and one for a
 * follow-up request. Each returns either an HTTP error or the settings, through a continuation.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.api.entities.HttpError;
import com.drabenex.caldedex.core.domain.core.Either;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteFetcher {
    @Nullable
    Object find(@NotNull WaterfallRequest waterfallRequest, @NotNull Continuation<? super Either<? extends HttpError, AdSettings>> continuation);

    @Nullable
    Object findNext(@NotNull HttpNextRequest httpNextRequest, @NotNull Continuation<? super Either<? extends HttpError, AdSettings>> continuation);
}
