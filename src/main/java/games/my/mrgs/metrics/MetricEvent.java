/*
 * Holds one metric event as a flat map of string keys to values that is built, stored as JSON and
 * rebuilt for enrichment. A Builder starts from value 1, level 0 and objectId 0 plus either a
 * metricCode or a metricId, and build stamps eventTime only once. newBuilder copies an existing
 * event's params into a fresh builder so that later stages can add keys with putOpt. fromJson and
 * toJson convert to and from JSONObject, so an event survives a storage round-trip with the same
 * keys.
 */
package games.my.mrgs.metrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MetricEvent {

    private static final String KEY_METRIC_CODE = "metricCode";
    private static final String KEY_METRIC_ID = "metricId";

    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_VALUE = "value";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_OBJECT_ID = "objectId";

    private static final int DEFAULT_VALUE = 1;
    private static final int DEFAULT_LEVEL = 0;
    private static final int DEFAULT_OBJECT_ID = 0;

    /**
     * This is the builder's own map rather than a copy, so further calls on that builder after
     * build change this event too.
     */
    final Map<String, Object> params;

    public static class Builder {
        private final Map<String, Object> params = new HashMap<>();

        @NonNull
        public Builder setValue(int value) {
            params.put(KEY_VALUE, value);
            return this;
        }

        @NonNull
        public Builder setLevel(int level) {
            params.put(KEY_LEVEL, level);
            return this;
        }

        @NonNull
        public Builder setObjectId(int objectId) {
            params.put(KEY_OBJECT_ID, objectId);
            return this;
        }

        // NOTE: ignore if either key or value is null
        @NonNull
        Builder putOpt(@Nullable String key, @Nullable Object value) {
            if (key != null && value != null) {
                params.put(key, value);
            }
            return this;
        }

        @NonNull
        public MetricEvent build() {
            // Stamps eventTime only when it is not set yet. An event rebuilt through newBuilder
            // therefore keeps the time it originally occurred.
            if (!params.containsKey(KEY_EVENT_TIME)) {
                params.put(KEY_EVENT_TIME, MRGS.timeUnix());
            }
            return new MetricEvent(this);
        }

        // Fills the default values shared by new metric events
        private Builder() {
            params.put(KEY_VALUE, DEFAULT_VALUE);
            params.put(KEY_LEVEL, DEFAULT_LEVEL);
            params.put(KEY_OBJECT_ID, DEFAULT_OBJECT_ID);
        }

        /**
         * Both public entry points call this() first, so the defaults are present before the code
         * or id is added.
         */
        private Builder(@NonNull String metricCode) {
            this();
            params.put(KEY_METRIC_CODE, metricCode);
        }

        private Builder(int metricId) {
            this();
            params.put(KEY_METRIC_ID, metricId);
        }

        /**
         * Does not call this(), so defaults are not reapplied; value, level, eventTime and any
         * earlier enrichment keys come from the source event, and putAll gives the new builder its
         * own map.
         */
        private Builder(@NonNull MetricEvent from) {
            params.putAll(from.params);
        }
    }

    @NonNull
    public static Builder newEvent(@NonNull String metricCode) {
        return new Builder(metricCode);
    }

    @NonNull
    public static Builder newEvent(int metricId) {
        return new Builder(metricId);
    }

    @NonNull
    static MetricEvent fromJson(@NonNull JSONObject params) throws JSONException {
        return new MetricEvent(params);
    }

    /**
     * Keys come back exactly as they were saved, eventTime included, so a later newBuilder and
     * build keep the stored time.
     */
    private MetricEvent(@NonNull JSONObject from) throws JSONException {
        params = new HashMap<>();
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = from.opt(key);
            if (key != null && value != null)
                params.put(key, value);
        }
    }

    @NonNull
    Builder newBuilder() {
        return new Builder(this);
    }

    private MetricEvent(@NonNull Builder builder) {
        params = builder.params;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        final JSONObject out = new JSONObject();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // putOpt skips null values; builder-made maps hold none, because the setters box ints
            // and putOpt drops null keys and values.
            out.putOpt(e.getKey(), e.getValue());
        }
        return out;
    }
}
