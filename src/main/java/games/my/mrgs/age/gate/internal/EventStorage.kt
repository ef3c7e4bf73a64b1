/*
 * Keeps unsent age-gate events as a string set of JSON objects in a private SharedPreferences
 * file. A write either merges with the stored set or replaces it. A removal reads the events,
 * filters them and rewrites the whole set. read and the list-taking methods are synchronized on
 * the instance, so these read-modify-write cycles don't interleave within one storage object.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class EventStorage {

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("mrgs.age.gate", Context.MODE_PRIVATE)
    }

    @Synchronized
    fun clear(context: Context) {
        val editor = getPrefs(context).edit()
        editor.remove(UNSENT_EVENTS)
        editor.apply()
    }

    @Synchronized
    fun read(context: Context): List<Event> {
        val list = mutableListOf<Event>()
        // A missing key yields an empty set. An entry that fails to parse is logged and skipped,
        // so one corrupt entry doesn't lose the others.
        val set = getPrefs(context).getStringSet(UNSENT_EVENTS, emptySet())
        set?.forEach {
            try {
                val event = Event(JSONObject(it))
                list.add(event)
            } catch (ex: Exception) {
                MRGSLog.error("MRGSAgeGate couldn't read cached event: $it", ex)
            }
        }
        return list
    }

    /**
     * Delegates to the synchronized list overload.
     */
    fun remove(context: Context, event: Event) {
        remove(context, listOf(event))
    }

    fun write(context: Context, event: Event, merge: Boolean = true) {
        write(context, listOf(event), merge)
    }

    @Synchronized
    fun remove(context: Context, events: List<Event>) {
        val list = read(context).toMutableList()
        // removeAll uses Event.equals, which includes the id, so only the stored copies of these
        // exact events are dropped.
        list.removeAll(events)
        write(context, list, false)
    }

    @Synchronized
    fun write(context: Context, events: List<Event>, merge: Boolean = true) {
        // Collecting into a set means an event equal to a stored one, with the same id and fields,
        // is written only once.
        val toWrite = if (merge) {
            val currentEvents = read(context).toMutableSet()
            events.forEach {
                currentEvents.add(it)
            }
            currentEvents
        } else {
            events.toMutableSet()
        }
        // Builds a fresh set instead of changing the one returned by getStringSet.
        val set = mutableSetOf<String>()
        toWrite.forEach { event ->
            val json = event.toJson().toString()
            set.add(json)
        }
        val editor = getPrefs(context).edit()
        editor.putStringSet(UNSENT_EVENTS, set)
        // apply commits the change asynchronously.
        editor.apply()

    }

    companion object {

        private const val UNSENT_EVENTS = "unsent_events"

    }

}
