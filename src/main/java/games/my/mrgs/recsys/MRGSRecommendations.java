package games.my.mrgs.recsys;

import androidx.annotation.NonNull;

import games.my.mrgs.recsys.internal.RecSysImpl;

/**
 * Entry point to Recommendations System Service
 */
public abstract class MRGSRecommendations {

    protected static final String TAG = "MRGSRecommendations";

    /**
     * volatile is required by the double-checked locking below, so other threads never see a
     * partly constructed instance.
     */
    private static volatile MRGSRecommendations instance;

    @NonNull
    public static MRGSRecommendations getInstance() {
        // Reading into a local means the volatile field is read only once on the common path, when
        // the instance already exists.
        MRGSRecommendations localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSRecommendations.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RecSysImpl();
                }
            }
        }
        return localInstance;
    }

    /**
     * Track {@link MRGSRecSysEvent} for MyTracker and RecSys Service.
     *
     * @param event must be instance of subclass of {@link MRGSRecSysEvent}.
     */
    public abstract void trackEvent(@NonNull MRGSRecSysEvent event);
}
