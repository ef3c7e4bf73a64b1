/*
 * Reads a remote config object into two on/off flags and a list of named revenue ranges. A flag is
 * on only when its key holds the integer 1; a missing key gives 0 and leaves it off. Segment
 * entries that fail to parse are logged and skipped, so the list keeps the valid ones in array
 * order.
 */
package games.my.mrgs.internal.config;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class IronSourceConfig {

    private static final String J_SEGMENTS_ENABLED = "segmentsEnabled";
    private static final String J_ERRORS_REPORTING_ENABLED = "errorLoggingEnabled";

    private static final String J_SEGMENTS = "segments";

    private final boolean isSegmentEnabled;
    private final boolean isErrorReportingEnabled;

    /**
     * Filled only by the constructor; getSegments hands out this same mutable list.
     */
    private final List<Segment> segments = new ArrayList<>();

    private IronSourceConfig(@NonNull JSONObject response) {
        isSegmentEnabled = response.optInt(J_SEGMENTS_ENABLED) == 1;
        isErrorReportingEnabled = response.optInt(J_ERRORS_REPORTING_ENABLED) == 1;

        final JSONArray array = response.optJSONArray(J_SEGMENTS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // optJSONObject gives null for a non-object entry, so the Segment constructor
                    // throws and the entry is skipped here.
                    this.segments.add(new Segment(array.optJSONObject(i)));
                } catch (Exception e) {
                    Log.d("MRGService", "Couldn't parse segment, cause: " + e);
                }
            }
        }
    }

    /**
     * Does not fail on its input: a missing segments array gives an empty list, and bad entries
     * are dropped.
     */
    @NonNull
    public static IronSourceConfig from(@NonNull JSONObject response) {
        return new IronSourceConfig(response);
    }

    @NonNull
    public List<Segment> getSegments() {
        return segments;
    }

    public boolean isErrorReportingEnabled() {
        return isErrorReportingEnabled;
    }

    public boolean isSegmentEnabled() {
        return isSegmentEnabled;
    }

    @NonNull
    @Override
    public String toString() {
        return "IronSourceConfig{" +
                "isSegmentEnabled=" + isSegmentEnabled + "isErrorReportingEnabled=" + isErrorReportingEnabled +
                ", segments=" + segments +
                '}';
    }

    public static class Segment {

        private static final String J_NAME = "name";
        private static final String J_MIN_REVENUE = "minRevenue";
        private static final String J_MAX_REVENUE = "maxRevenue";

        public final String name;
        public final double minRevenue;
        public final double maxRevenue;

        /**
         * An absent name gives an empty string and an absent minRevenue gives NaN from optDouble,
         * while an absent maxRevenue is set to Double.MAX_VALUE.
         */
        Segment(@NonNull JSONObject jSegment) {
            name = jSegment.optString(J_NAME);
            minRevenue = jSegment.optDouble(J_MIN_REVENUE);
            maxRevenue = jSegment.optDouble(J_MAX_REVENUE, Double.MAX_VALUE);
        }

        @NonNull
        @Override
        public String toString() {
            return "Segment{" +
                    "name='" + name + '\'' +
                    ", minRevenue=" + minRevenue +
                    ", maxRevenue=" + maxRevenue +
                    '}';
        }
    }
}
