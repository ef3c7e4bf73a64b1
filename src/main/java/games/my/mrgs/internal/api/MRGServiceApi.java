/*
 * Declares the calls that report app data to the service: a config post, batches of JSON events
 * sent to a named endpoint, batches of metric events, and a purchase report that combines revenue
 * details with user and device identifiers, of which the last four may be null.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.metrics.MetricEvent;

import java.util.List;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGServiceApi {
    void config(boolean mobTrackingEnabled);
    void events(@NonNull String endpoint, @NonNull List<JSONObject> events);
    void metrics(@NonNull List<MetricEvent> events);
    void customPurchaseEvent(@NonNull MRGSRevenue mrgsRevenue,
                             @NonNull String operatorUserId,
                             @NonNull String deviceId,
                             @NonNull String country,
                             @Nullable String idfa,
                             @Nullable String idfv,
                             @Nullable String appsflyerId,
                             @Nullable String paymentPlatform);
}
