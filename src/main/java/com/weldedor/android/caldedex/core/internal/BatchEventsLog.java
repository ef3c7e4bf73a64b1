/*
 * Provides the log category for batch events and renders events as "name: value" text for log
 * output.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Shared formatting for batch event logs.
 */
public final class BatchEventsLog {
    @NotNull
    public static final String CATEGORY = Category.constructor_impl("BATCH-EVENTS");

    /**
     * For example, an event named clicks with value 3 renders as "clicks: 3".
     */
    public static final CharSequence formatEvent(BatchEvent event) {
        return event.name + ": " + event.value;
    }

    public static final String formatEvents(List<BatchEvent> events) {
        // Each event in the list is rendered through formatEvent.
        return CollectionsKt.D0(events, null, null, null, 0, null, BatchEventsLog::formatEvent, 31, null);
    }
}
