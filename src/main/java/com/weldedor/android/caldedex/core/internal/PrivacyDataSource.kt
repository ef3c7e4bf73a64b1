package com.weldedor.android.caldedex.core.internal

import android.content.SharedPreferences

/** Where a CMP stores the IAB consent values: the app's default SharedPreferences. */
interface PrivacyDataSource {
    val preferences: SharedPreferences

    /** Starts following the CMP's writes, telling the listeners of each. */
    fun init()
}
