/*
 * Builds a retry service for one ad cache type, using a fresh tick source, and logs each of its
 * messages under the type's name followed by "(filler)".
 */
package com.weldedor.android.caldedex.core.internal;

import kotlin.Unit;

public final class AdFillerKt {
    public static final String identity(String value) {
        return value;
    }

    public static final RetryService createFiller(final CoroutineDispatchers dispatchers, final AdCacheType type, final AppVisibilityProvider appVisibility) {
        // The lambda captures the type, so every message from this service is logged under that
        // type's tag.
        return new RetryService(new TickSource(), dispatchers, appVisibility, message -> logFillerMessage(type, message));
    }

    public static final Unit logFillerMessage(AdCacheType type, String message) {
        BetterAdTags.log(type + "(filler)", () -> identity(message));
        return Unit.INSTANCE;
    }
}
