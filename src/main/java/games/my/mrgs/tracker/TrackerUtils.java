/*
 * Static helpers for the tracker. They normalize endpoint paths, measure events and split them
 * into size-limited batches, read typed values and copy non-null entries into parameter maps. They
 * also take JSON-string arguments, parse them into maps and forward them to MRGSTracker.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class TrackerUtils {

    /**
     * Copies each entry with JSONObject.put. A value put rejects, such as a non-finite double,
     * aborts the whole conversion with JSONException.
     */
    public static JSONObject eventParamsToJson(@NonNull Map<String, Object> params) throws JSONException {
        final JSONObject result = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    @Nullable
    public static String fixEndpoint(@Nullable String originEndpoint) {
        if (MRGSStringUtils.isEmpty(originEndpoint)) {
            return originEndpoint;
        }

        if (!originEndpoint.startsWith("/")) {
            originEndpoint = "/" + originEndpoint;
        }
        if (!originEndpoint.endsWith("/")) {
            originEndpoint = originEndpoint + "/";
        }

        return originEndpoint;
    }

    /**
     * Size is the UTF-8 byte count of the compact JSON text, the same measure used for the
     * per-event and per-chunk limits.
     */
    public static int getEventSize(@NonNull JSONObject data) {
        final Charset forName = Charset.forName("utf-8");
        return data.toString()
                .getBytes(forName)
                .length;
    }

    /**
     * Parses a JSON object string into a map and sets it as the default parameters. Text that does
     * not parse is logged, and the existing defaults stay unchanged.
     */
    private static void setDefaultEventParameters(@NonNull String parametersJson) {
        try {
            JSONObject json = new JSONObject(parametersJson);
            Map<String, Object> params = MRGSJson.toHashMap(json);
            MRGSTracker.setDefaultEventParameters(params);

        } catch (JSONException error) {
            MRGSLog.error("MRGSTracker#setDefaultEventParameters failed, cause: " + error);
        }
    }

    private static void trackAdRevenue(@NonNull String monetizationNetwork,
                                       @NonNull String mediationNetwork,
                                       @NonNull String currency,
                                       double revenue,
                                       @Nullable String paramsJson
    ) {
        if (MRGSStringUtils.isEmpty(paramsJson)) {
            // MRGSTracker takes revenue before currency, so the order differs from this method's
            // own parameters.
            MRGSTracker.trackAdRevenue(monetizationNetwork, mediationNetwork, revenue, currency);
        } else {
            try {
                JSONObject json = new JSONObject(paramsJson);
                Map<String, Object> params = MRGSJson.toHashMap(json);
                // Any failure, including parsing, is caught as a Throwable and logged, so the
                // revenue event is not sent.
                MRGSTracker.trackAdRevenue(monetizationNetwork, mediationNetwork, revenue, currency, (Map) params);

            } catch (Throwable error) {
                MRGSLog.error("MRGSTracker#trackAdRevenue failed, cause: " + error);
            }
        }
    }

    /**
     * Empty JSON text sends the event with no params. Text that does not parse is logged, and the
     * event is dropped.
     */
    private static void trackEvent(@NonNull String eventName, @Nullable String paramsJson) {
        if (MRGSStringUtils.isEmpty(paramsJson)) {
            MRGSTracker.trackEvent(eventName, null);
        } else {
            try {
                JSONObject json = new JSONObject(paramsJson);
                Map<String, Object> params = MRGSJson.toHashMap(json);
                MRGSTracker.trackEvent(eventName, params);

            } catch (JSONException error) {
                MRGSLog.error("MRGSTracker#trackEvent failed, cause: " + error);
            }
        }
    }

    @Nullable
    public static Float getFloat(@NonNull Map<String, Object> params, @NonNull String key) {
        try {
            return (Float) params.get(key);
        } catch (ClassCastException error) {
            return null;
        }
    }

    @Nullable
    public static Integer getInt(@NonNull Map<String, Object> params, @NonNull String key) {
        try {
            return (Integer) params.get(key);
        } catch (ClassCastException error) {
            return null;
        }
    }

    @Nullable
    public static String getString(@NonNull Map<String, Object> params, @NonNull String key) {
        try {
            return (String) params.get(key);
        } catch (ClassCastException error) {
            return null;
        }
    }

    /**
     * Skips a null key or value, so an existing entry is never overwritten with null.
     */
    public static void optParam(@NonNull Map<String, Object> params, String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            return;
        }

        params.put(key, value);
    }

    public static void optParams(@NonNull Map<String, Object> params, Map<String, Object> extraParams) {
        if (extraParams == null) {
            return;
        }

        if (extraParams.isEmpty()) {
            return;
        }

        final Set<Map.Entry<String, Object>> entries = extraParams.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            optParam(params, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Copies each top-level key of a JSON object string. Invalid text is logged, and nothing is
     * added. A JSON null arrives as the non-null JSONObject.NULL and is therefore stored.
     */
    public static void optParams(@NonNull Map<String, Object> params, @Nullable String text) {
        if (MRGSStringUtils.isEmpty(text)) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (JSONException error) {
            MRGSLog.error("MRGSTracker optParams, failed: " + error);
        }

        if (json == null) {
            return;
        }

        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = json.get(key);
                optParam(params, key, value);
            } catch (JSONException error) {
                MRGSLog.error("MRGSTracker optParams, skip key: " + key + " cause: " + error);
            }
        }
    }

    @NonNull
    public static List<List<JSONObject>> separateEventsByBytes(@NonNull List<JSONObject> events,
                                                               int maxSize
    ) {
        List<List<JSONObject>> separateList = new ArrayList<>();

        List<JSONObject> byLimit = new ArrayList<>();
        separateList.add(byLimit);

        int storageSize = 0;
        for (JSONObject event : events) {
            try {
                int eventSize = getEventSize(event);

                // For example, with maxSize 100 and events of 40, 40 and 30 bytes: 0+0+40=40 and
                // 1+40+40=81 fit, but 2+80+30=112 does not. The result is therefore [[40, 40],
                // [30]].
                final int tempSize = byLimit.size() + storageSize + eventSize;
                if (tempSize > maxSize) {
                    // The new chunk starts with this event's size as its running total.
                    storageSize = eventSize;

                    byLimit = new ArrayList<>();
                    separateList.add(byLimit);
                } else {
                    storageSize += eventSize;
                }

                byLimit.add(event);
            } catch (Throwable error) {
                MRGSLog.vp("MRGSTracker sendSafety, separate event by limit exception: " + error);
            }
        }

        return separateList;
    }
}
