/*
 * A static entry point with no state of its own. Each call forwards to the shared Tracker
 * instance, which does the work. The two trackAdRevenue overloads meet in one forwarding call.
 * Events, profiles and user profiles each go to their own Tracker method.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The tracker's public calls; Tracker does the work.
 */
public final class MRGSTracker {
    private MRGSTracker() {
    }

    public static void setDefaultEventParameters(@NonNull Map<String, Object> parameters) {
        Tracker.getInstance().setDefaultEventParameters(parameters);
    }

    public static void trackAdRevenue(@NonNull String monetizationNetwork,
                                      @NonNull String mediationNetwork,
                                      double revenue,
                                      @NonNull String currency) {
        // Without a description, null is passed on.
        trackAdRevenue(monetizationNetwork, mediationNetwork, revenue, currency, null);
    }

    public static void trackAdRevenue(@NonNull String monetizationNetwork,
                                      @NonNull String mediationNetwork,
                                      double revenue,
                                      @NonNull String currency,
                                      @Nullable Map<String, String> adDescription) {
        // Tracker takes the currency before the revenue, so the two arguments swap places here.
        Tracker.getInstance().trackAdRevenue(monetizationNetwork, mediationNetwork, currency, revenue, adDescription);
    }

    public static void trackEvent(@NonNull MRGSTrackerEvent event) {
        Tracker.getInstance().trackEvent(event);
    }

    public static void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        // The name-and-map form goes to Tracker's own overload and does not build an
        // MRGSTrackerEvent here.
        Tracker.getInstance().trackEvent(eventName, params);
    }

    public static void trackProfile(@NonNull MRGSTrackerProfile profile) {
        Tracker.getInstance().trackProfile(profile);
    }

    public static void trackUserProfile(@NonNull MRGSTrackerUserProfile profile) {
        Tracker.getInstance().trackUserProfile(profile);
    }
}
