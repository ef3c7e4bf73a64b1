/*
 * Persists pending metric events in SharedPreferences as a single JSON array string plus a
 * separate count, so they outlive the process until the next flush. Every operation locks the
 * instance and re-reads the whole array; addEvent appends one event and rewrites both keys, and
 * readAndClear parses every stored event and then empties both keys. getCount reads the stored
 * count without parsing the array.
 */
package games.my.mrgs.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import games.my.mrgs.MRGSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MetricEventStorage {

    private static final String PREFS_NAME = "mrgs_metric_event_storage";
    private static final String KEY_COUNT = "count";
    private static final String KEY_EVENTS = "events";

    @NonNull
    private final Context context;

    MetricEventStorage(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    private JSONArray readEvents() {
        // A missing key defaults to "[]" and an unparseable string counts as empty, so corrupt
        // data is replaced on the next write instead of causing a failure.
        final String jsonEvents = getPrefs().getString(KEY_EVENTS, "[]");
        try {
            return new JSONArray(jsonEvents);
        } catch (JSONException ex) {
            return new JSONArray();
        }
    }

    @WorkerThread
    public void addEvent(@NonNull MetricEvent e) {
        synchronized (this) {
            final JSONArray out = readEvents();
            try {
                JSONObject params = e.toJson();
                out.put(params);
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // next read under the same lock already sees this array.
                getPrefs().edit()
                        .putString(KEY_EVENTS, out.toString())
                        .putInt(KEY_COUNT, out.length()).apply();
            } catch (JSONException ex) {
                MRGSLog.vp("MRGSMetrics addEvent failed, cause: " + ex);
            }
        }
    }

    @WorkerThread
    public int getCount() {
        synchronized (this) {
            return getPrefs().getInt(KEY_COUNT, 0);
        }
    }

    @NonNull
    @WorkerThread
    public List<MetricEvent> readAndClear() {
        synchronized (this) {
            List<MetricEvent> eventList = new ArrayList<>();
            final JSONArray jsonEvents = readEvents();
            // An entry that is not a JSON object is logged and skipped, and the remaining entries
            // are still returned.
            for (int i = 0; i < jsonEvents.length(); i++) {
                try {
                    final JSONObject jsonEvent = jsonEvents.getJSONObject(i);
                    MetricEvent metricEvent = MetricEvent.fromJson(jsonEvent);
                    eventList.add(metricEvent);
                } catch (JSONException ex) {
                    MRGSLog.d("MRGSMetrics readAndClear failed, cause: " + ex);
                }
            }
            // Both keys are cleared even when some entries failed to parse, so those entries are
            // dropped; a null string removes the key, so the next read falls back to "[]".
            getPrefs().edit().putString(KEY_EVENTS, null).putInt(KEY_COUNT, 0).apply();
            return eventList;
        }
    }
}
