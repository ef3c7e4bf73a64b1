/*
 * Static helpers for the analytics module: one picks where the AppsFlyer settings come from, one
 * converts a price in micros to revenue, and one checks a product type for subscriptions.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static methods; the private constructor stops it from being instantiated.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AppsFlyerUtils {

    private AppsFlyerUtils() {
    }

    /**
     * The module params that MRGService.service was given, else the AppsFlyer element of
     * MRGService.xml; null when neither gives a dev key.
     */
    @Nullable
    static MRGSAppsFlyerParams findParams(@NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
                                          @NonNull Map<String, JSONObject> xmlParams) {
        // Looked up by class key. Settings passed in code take priority over the XML element.
        MRGSAppsFlyerParams params = (MRGSAppsFlyerParams) moduleParams.get(MRGSAppsFlyerParams.class);
        if (params == null && xmlParams.get("AppsFlyer") != null) {
            params = MRGSAppsFlyerParams.from(xmlParams.get("AppsFlyer"));
        }
        // Settings without a dev key give null, the same as having no settings at all.
        return params != null && MRGSStringUtils.isNotEmpty(params.getDevKey()) ? params : null;
    }

    /** "1990000" gives 1.99; null or not a number gives null. */
    @Nullable
    static Double priceMicrosToRevenue(@Nullable String priceMicros) {
        try {
            // Text that isn't a whole number, such as "abc" or "1.99", fails Long.parseLong and
            // gives null.
            return priceMicros != null ? Long.parseLong(priceMicros) / 1_000_000d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean isSubscriptions(@Nullable String productType) {
        // Only the exact text "subs" counts; null or any other text gives false.
        return "subs".equals(productType);
    }
}
