/*
 * Records a native crash as reported inside a preferences edit.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SetReportedLambda(private val repository: NativeCrashReporter, private val crash: NativeCrash) {

    suspend operator fun invoke(preferences: MutablePreferences) {
        // A missing entry counts as empty, so the first crash stores only its own id string.
        preferences[repository.reportedCrashesKey] = preferences[repository.reportedCrashesKey].orEmpty() + crash.id.toString()
    }
}
