package games.my.mrgs.internal.appsflyer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Map;

/**
 * The module that reports to AppsFlyer: it gets the user id, the metrics and the ad revenue.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface AppsFlyerProvider {

    @Nullable
    String getAppsFlyerId();

    void setCustomerUserId(@NonNull String userId);

    void dispatchMetricEvent(int metricId, int value, int level, int objectId);

    void dispatchMetricEvent(String metricCode, int value, int level, int objectId);

    void logAdRevenue(@NonNull String monetizationNetwork, @NonNull String mediationNetwork,
                      @NonNull String eventRevenueCurrency, double eventRevenue,
                      @Nullable Map<String, String> additionalParams);
}
