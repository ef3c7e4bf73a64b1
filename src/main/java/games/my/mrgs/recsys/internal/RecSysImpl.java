/*
 * Forwards every recommendations event to MRGSTracker, making MRGSRecommendations.getInstance a
 * thin layer over the tracker.
 */
package games.my.mrgs.recsys.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.recsys.MRGSRecSysEvent;
import games.my.mrgs.recsys.MRGSRecommendations;
import games.my.mrgs.tracker.MRGSTracker;

/**
 * This class sends events through MRGSTracker
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RecSysImpl extends MRGSRecommendations {

    public RecSysImpl() {
        super();
    }

    @Override
    public void trackEvent(@NonNull MRGSRecSysEvent event) {
        // All events share one tracker event name. Their kind travels in the eventName parameter
        // that every MRGSRecSysEvent constructor puts in the map.
        MRGSTracker.trackEvent("mrgs_recsys_event", event.getEventParams());
    }
}
