/*
 * Base class for ad events, which records where an event came from plus optional flags; the
 * one-argument constructor leaves the flags null.
 */
package com.braviria.internal;

/**
 * Base class for ad events.
 */
public abstract class AdEvent {

    public final AdFlags flags;

    public final EventSource source;

    public AdEvent(EventSource eventSource) {
        this(eventSource, null);
    }

    public AdEvent(EventSource eventSource, AdFlags adFlags) {
        this.source = eventSource;
        this.flags = adFlags;
    }
}
