/*
 * Watches the app's package-named default preferences. On each write it launches a coroutine on
 * the scope that hands the whole preferences to every listener.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrivacyDataSourceImpl(application: Application, private val scope: CoroutineScope) : PrivacyDataSource {
    override val preferences: SharedPreferences =
        application.getSharedPreferences("${application.packageName}_preferences", Context.MODE_PRIVATE)

    /**
     * Copy-on-write, so a listener can be added while a launched notification is iterating.
     */
    @JvmField
    val listeners = CopyOnWriteArrayList<PrivacyStateListener>()

    // SharedPreferences holds its change listeners weakly, so this one is kept here.
    private val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { changed, _ ->
        scope.launch { listeners.forEach { it.onChanged(changed) } }
    }

    /**
     * Writes made before this call are not reported; PrivacyStateLoader does the first read.
     */
    override fun init() {
        preferences.registerOnSharedPreferenceChangeListener(changeListener)
    }
}
