/*
 * Lazily fetches and caches the Google Play Services advertising ID and its limit-ad-tracking flag
 * behind a process-wide singleton. getInfo makes the blocking Play Services call once and stores
 * an immutable snapshot. getId and hasId only read that snapshot, so they report nothing until
 * getInfo has succeeded. isAvailable requires both the ads class to be present and Play Services
 * to report SUCCESS, and caches the answer; both caches use double-checked locking on volatile
 * fields.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GoogleAdvertisingIdClient implements IdClient {

    private static final String CLASS_NAME = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static volatile IdClient instance;

    /**
     * Null means not yet checked; once set to true or false it is never recomputed.
     */
    private volatile Boolean isAvailable = null;
    /**
     * Null until a getInfo call succeeds.
     */
    private volatile Info info = null;

    @NonNull
    public static IdClient getClient() {
        IdClient i = instance;
        if (i == null) {
            synchronized (GoogleAdvertisingIdClient.class) {
                i = instance;
                if (i == null) {
                    i = new GoogleAdvertisingIdClient();
                    instance = i;
                }
            }
        }

        return i;
    }

    @VisibleForTesting
    GoogleAdvertisingIdClient() {}

    @Nullable
    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public IdClient.Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        // Reads the volatile field once into a local so the fast path returns without locking. The
        // recheck inside the lock stops two threads from both making the remote call.
        Info i = info;
        if (i == null) {
            synchronized (this) {
                i = info;
                if (i == null) {
                    // If this throws, info stays null and the exception reaches the caller, so the
                    // next call tries again.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    i = new GoogleInfo(adInfo);
                    info = i;
                }
            }
        }
        return i;
    }

    @Override
    public boolean hasId() {
        return info != null && info.getId() != null;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        Boolean available = isAvailable;
        if (available == null) {
            synchronized (this) {
                available = isAvailable;
                if (available == null) {
                    try {
                        // Checking the class by name first lets the method return false instead of
                        // failing when the ads library is not on the classpath.
                        boolean classExists = MRGSReflection.isClassExists(CLASS_NAME);
                        available = classExists && GoogleApiAvailability.getInstance()
                                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
                        isAvailable = available;
                    } catch (Throwable e) {
                        MRGSLog.warning("GAID is not available: cause: " + e);
                        available = false;
                        isAvailable = available;
                    }
                }
            }
        }

        return available;
    }

    private static final class GoogleInfo implements IdClient.Info {

        private final String advertisingId;
        private final boolean isLimitAdTrackingEnabled;

        @Override
        public String getId() {
            return advertisingId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @Override
        @NonNull
        public String toString() {
            return "GoogleAdvertising.Info{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

        /**
         * Copies both values into final fields, so later reads never touch the Play Services
         * object.
         */
        private GoogleInfo(@NonNull AdvertisingIdClient.Info info) {
            this.advertisingId = info.getId();
            this.isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
        }
    }
}
