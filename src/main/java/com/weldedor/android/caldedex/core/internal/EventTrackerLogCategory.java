/*
 * Defines the log category tag for the event tracker.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class EventTrackerLogCategory {
    @NotNull
    public static final String EVENT_TRACKER_TAG = Category.constructor_impl("EVENT-TRACKER");
}
