/*
 * Reads the stored tsLastClient value from client preferences and returns 0 when it is absent.
 */
package com.braviria.internal

class ReadLastClientTimestamp(val preferences: ClientPreferences) {
    fun read(): Long {
        return preferences.sharedPreferences.value.getLong("tsLastClient", 0L)
    }

}
