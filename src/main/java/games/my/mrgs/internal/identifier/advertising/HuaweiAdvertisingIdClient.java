/*
 * Lazily fetches and caches the Huawei Mobile Services advertising ID (OAID) and its
 * limit-ad-tracking flag behind a process-wide singleton. getInfo makes the blocking HMS call at
 * most once successfully and keeps an immutable snapshot that getId and hasId read. isAvailable
 * combines a class-presence check with the HMS availability code and remembers the outcome. Both
 * lazy values are published through volatile fields with double-checked locking on this instance.
 */
package games.my.mrgs.internal.identifier.advertising;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.huawei.hms.api.HuaweiApiAvailability;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiAdvertisingIdClient implements IdClient {

    private static final String CLASS_NAME = "com.huawei.hms.ads.identifier.AdvertisingIdClient";
    private static volatile IdClient instance;

    /**
     * Null means unchecked; the first computed answer, true or false, is kept for the life of the
     * instance.
     */
    private volatile Boolean isAvailable = null;
    /**
     * Stays null until getInfo succeeds, so getId returns null and hasId returns false before
     * then.
     */
    private volatile Info info = null;

    @NonNull
    public static IdClient getClient() {
        IdClient i = instance;
        if (i == null) {
            synchronized (HuaweiAdvertisingIdClient.class) {
                i = instance;
                if (i == null) {
                    i = new HuaweiAdvertisingIdClient();
                    instance = i;
                }
            }
        }

        return i;
    }

    @VisibleForTesting
    HuaweiAdvertisingIdClient() {}

    @Nullable
    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();

        // The unlocked read serves the common cached case. The second read under the lock keeps
        // concurrent first callers from issuing duplicate HMS requests.
        Info i = info;
        if (i == null) {
            synchronized (this) {
                i = info;
                if (i == null) {
                    // An exception here propagates without setting info, leaving the next call
                    // free to retry.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    i = new HuaweiInfo(adInfo);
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
                        // Testing for the class by name first means a missing HMS ads library
                        // yields false rather than a linkage error from the HMS API call.
                        boolean classExists = MRGSReflection.isClassExists(CLASS_NAME);
                        // 0 means Huawei Mobile Services are available
                        available = classExists && HuaweiApiAvailability.getInstance()
                                .isHuaweiMobileServicesAvailable(context) == 0;
                        isAvailable = available;
                    } catch (Throwable e) {
                        MRGSLog.warning("OAID is not available, cause: " + e);
                        available = false;
                        isAvailable = available;
                    }
                }
            }
        }

        return available;
    }

    private static final class HuaweiInfo implements IdClient.Info {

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
            return "HuaweiAdvertising.Info{" +
                    "advertisingId='" + advertisingId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

        /**
         * Copies both values into final fields, so the snapshot does not depend on the HMS object
         * afterwards.
         */
        private HuaweiInfo(@NonNull AdvertisingIdClient.Info info) {
            this.advertisingId = info.getId();
            this.isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
        }
    }
}
