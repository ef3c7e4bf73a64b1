/*
 * Stores one boolean test-suite flag in private SharedPreferences. The flag reads false until
 * enableTestSuite stores true, and nothing here sets it back to false.
 */
package com.drabenex.caldedex.mediation.melvelix

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object TestSuitePrefs {
    private const val PREFS_NAME: String = "x3m_melvelix_test_suite_prefs"
    private const val KEY_FLAG: String = "x3m_integration_test_suite_flag"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun isTestSuiteEnabled(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_FLAG, false)
    }

    fun enableTestSuite(context: Context) {
        prefs(context).edit {
            putBoolean(KEY_FLAG, true)
        }
    }
}
