/*
 * Keeps unsent GDPR events in private SharedPreferences as a string set of their JSON forms, with
 * at most one event per action. Writing replaces any stored event with the same action and then
 * adds the new one. Removing drops every stored event with that action, and reading parses each
 * string back. Each change reads the whole set, edits it, and saves it back with apply.
 */
package games.my.mrgs.gdpr.internal.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.gdpr.internal.statistics.events.Event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class EventStorage {
    static final String PREF_NAME = "mrgs.gdpr";
    static final String KEY_UNSENT_EVENTS = "unsent_events";

    private final Context context;

    EventStorage(@NonNull Context context) {this.context = context;}

    void clear() {
        getPref().edit().remove(KEY_UNSENT_EVENTS).apply();
    }

    @NonNull
    List<Event> read() {
        List<Event> events = new ArrayList<>();
        // A missing key yields an empty list. Set order is undefined, so events may come back in a
        // different order from the one they were written in.
        for (String unsetEvent : getPref().getStringSet(KEY_UNSENT_EVENTS, new HashSet<>())) {
            events.add(Event.fromJson(unsetEvent));
        }
        return events;
    }

    void remove(@NonNull Event event) {
        List<Event> unsentEvents = read();
        write(removeEventFromList(unsentEvents, event));
    }

    void write(@NonNull Event event) {
        List<Event> unsentEvents = read();
        List<Event> updatedEvents = removeEventFromList(unsentEvents, event);
        // With {open, accept-old} stored, writing accept-new leaves {open, accept-new}.
        updatedEvents.add(event);
        write(updatedEvents);
    }

    @NonNull
    private SharedPreferences getPref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void write(@NonNull List<Event> events) {
        Set<String> unsentEvents = new HashSet<>();
        for (Event event : events) {
            unsentEvents.add(event.toJson());
        }
        // apply saves asynchronously; a read right after it in the same process still sees the new
        // set.
        getPref().edit().putStringSet(KEY_UNSENT_EVENTS, unsentEvents).apply();
    }

    @NonNull
    private List<Event> removeEventFromList(@NonNull List<Event> events, @NonNull Event eventToRemove) {
        List<Event> over = new ArrayList<>();
        for (Event event : events) {
            // Matching is by action alone; every other field is ignored.
            if (event.getAction().equals(eventToRemove.getAction())) {
                over.add(event);
            }
        }
        // Mutates the caller's list and returns that same list.
        events.removeAll(over);
        return events;
    }
}
