/*
 * Static entry points that forward gameplay metric events and ad revenue to the AppsFlyer provider
 * held by the service instance, and drop the call when no provider is available.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.appsflyer.AppsFlyerProvider;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSAppsflyerMetricsDispatcher {

    /**
     * Casts the service singleton to its implementation type; the provider it returns may be null.
     */
    @Nullable
    private static AppsFlyerProvider getAppsflyerProvider() {
        return ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerProvider();
    }

    /**
     * Same forwarding as the name-based variant below, but identifies the event by numeric id.
     */
    public static void dispatchMetricEvent(int eventId, int round, int wave, int xpSpent) {
        AppsFlyerProvider appsFlyerProvider = getAppsflyerProvider();
        if (appsFlyerProvider != null) appsFlyerProvider.dispatchMetricEvent(eventId, round, wave, xpSpent);
    }

    public static void dispatchMetricEvent(String eventName, int round, int wave, int xpSpent) {
        AppsFlyerProvider appsFlyerProvider = getAppsflyerProvider();
        if (appsFlyerProvider != null)
            appsFlyerProvider.dispatchMetricEvent(eventName, round, wave, xpSpent);
    }

    /**
     * extraParams may be null and is forwarded unchanged; revenue, currency and placement go
     * straight to the provider's logAdRevenue.
     */
    public static void dispatchAdRevenue(@NonNull String adPlacement, @NonNull String adNetwork,
                                         @NonNull String currency, double revenue,
                                         @Nullable Map<String, String> extraParams) {
        AppsFlyerProvider appsFlyerProvider = getAppsflyerProvider();
        if (appsFlyerProvider != null)
            appsFlyerProvider.logAdRevenue(adPlacement, adNetwork, currency, revenue, extraParams);
    }
}
