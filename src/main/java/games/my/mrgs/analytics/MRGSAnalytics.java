/*
 * Public entry point of the analytics module. getInstance lazily creates a single AnalyticsImpl,
 * using double-checked locking on the class. All callers share that one instance, which exposes
 * the AppsFlyer part and a generic event call.
 */
package games.my.mrgs.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.analytics.internal.AnalyticsImpl;

import java.util.Map;

/**
 * Entry point of the analytics module (attribution through AppsFlyer).
 */
public abstract class MRGSAnalytics {

    /**
     * Volatile, so a thread that sees a non-null instance also sees the fully constructed object.
     */
    private static volatile MRGSAnalytics instance;

    @NonNull
    public static MRGSAnalytics getInstance() {
        // Reads the volatile field only once on the fast path, once the instance exists.
        MRGSAnalytics localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSAnalytics.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and taking the lock.
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AnalyticsImpl();
                }
            }
        }
        return localInstance;
    }

    @NonNull
    public abstract MRGSAppsFlyer getAppsFlyer();

    public abstract void sendEvent(@NonNull String eventName, @Nullable Map<String, ?> params);
}
