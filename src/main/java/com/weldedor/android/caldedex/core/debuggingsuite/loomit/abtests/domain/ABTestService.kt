package com.weldedor.android.caldedex.core.debuggingsuite.loomit.abtests.domain

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.flow.first

/**
 * The app's A/B tests, as the init answer gives them, and the groups forced for them from the
 * debugging suite. Forced groups are kept in the SDK's DataStore: they go out with the next start's
 * requests, which is why the suite asks for a restart.
 */
internal class ABTestService(private val dataStore: DataStore<Preferences>) {
    @Volatile
    private var abTests: List<ABTest> = emptyList()

    @Volatile
    private var forcedGroups: Map<Int, String> = emptyMap()

    /** The forced groups the requests carry; null when none is forced. */
    val debugging: Debugging?
        get() = forcedGroups.takeIf { it.isNotEmpty() }
            ?.let { groups -> Debugging(groups.map { (id, group) -> Debugging.TargetedAB(id, group) }) }

    /** Called by the SDK's start with the init answer's tests. */
    fun setABTests(abTests: List<ABTest>) {
        this.abTests = abTests
    }

    fun getABTests(): List<ABTest> = abTests

    /** Reads the forced groups kept in the DataStore; the SDK's start calls it before its requests. */
    suspend fun getForcedGroups(): Map<Int, String> =
        decode(dataStore.data.first()[FORCED_GROUPS]).also { forcedGroups = it }

    suspend fun forceGroup(abTestId: Int, group: String) {
        save(getForcedGroups() + (abTestId to group))
    }

    suspend fun resetGroup(abTestId: Int) {
        save(getForcedGroups() - abTestId)
    }

    private suspend fun save(groups: Map<Int, String>) {
        dataStore.edit { it[FORCED_GROUPS] = encode(groups) }
        forcedGroups = groups
    }

    private companion object {
        val FORCED_GROUPS = stringPreferencesKey("debugging_forced_ab_groups")

        /** Stored as "id=group" pairs split by new lines. */
        fun encode(groups: Map<Int, String>): String = groups.entries.joinToString("\n") { "${it.key}=${it.value}" }

        fun decode(value: String?): Map<Int, String> =
            value.orEmpty().lines().mapNotNull { line ->
                val id = line.substringBefore("=").toIntOrNull() ?: return@mapNotNull null
                id to line.substringAfter("=")
            }.toMap()
    }
}
