package com.braviria.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.util.Locale
import java.util.UUID

/** The app as the ad server and the templates see it: package, version, installer, install time, instance id. */
class AppInfo(private val context: Context, private val storage: Storage) {
    private val packageInfo by lazy { context.packageManager.getPackageInfo(context.packageName, 0) }
    val bundle: Lazy<String> = lazy { context.packageName }
    val version: Lazy<String> = lazy { packageInfo.versionName.orEmpty() }
    val build: Lazy<String> = lazy { packageInfo.longVersionCode.toString() }
    val installer: Lazy<String> = lazy {
        if (Build.VERSION.SDK_INT >= 30) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName.orEmpty()
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName).orEmpty()
        }
    }
    val language: Lazy<String> = lazy { Locale.getDefault().language }
    val installTimeSeconds: Long
        get() = packageInfo.firstInstallTime / 1000

    /** An id of this install of the app, made once and kept. */
    val appInstance: Lazy<String> = lazy {
        val prefs = storage.preferences.value
        prefs.getString("idAppInstance", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("idAppInstance", it).apply() }
    }

    fun freeAppMemory(): Long = Runtime.getRuntime().let { it.maxMemory() - it.totalMemory() + it.freeMemory() }
}

/** The app's user, as the app set it. */
class UserInfo {
    enum class Gender(val id: Int) { UNKNOWN(0), MALE(1), FEMALE(2) }

    var id: String? = null
    var email: String? = null
    var age: Int? = null
    var gender = Gender.UNKNOWN
    private var myGamesId: String? = null

    fun getMyGamesId() = myGamesId
}

/** The consent that the app's consent platform keeps in the default preferences (the IAB keys). */
class ConsentManager(private val preferences: Lazy<SharedPreferences>) {
    val sdkPrefs: SharedPreferences
        get() = preferences.value
    val tcfGdprApplies: Int?
        get() = if (sdkPrefs.contains("IABTCF_gdprApplies")) sdkPrefs.getInt("IABTCF_gdprApplies", 0) else null
}

/** The SDK's preferences, read when first used. */
class SharedPrefsStore(val preferences: SharedPreferences)

/** The times of the last request the app made and of the server's last answer. */
class NetworkStatsProvider(private val store: Lazy<SharedPrefsStore>) {
    val lastClient: Long
        get() = store.value.preferences.getLong("tsLastClient", 0L)
    val lastServer: Long
        get() = store.value.preferences.getLong("tsLastServer", 0L)

    fun serverAnswered(tsServer: Long) = store.value.preferences.edit().putLong("tsLastServer", tsServer).apply()
}

/** The application's context, as the SDK's parts take it. */
class ContextHolder(val context: Context)
