/*
 * Supplies a stored ID only when the MRGService class is on the classpath. getOrRequest reads
 * openUdid from SharedPreferences on the HashUtils dispatcher. It caches the result in a volatile
 * field, which idLast and isLimitAdTracking read.
 */
package com.braviria.internal

import android.content.Context
import android.content.SharedPreferences
import com.braviria.internal.identifier.IdProvider
import kotlinx.coroutines.withContext

internal class OpenUdidProvider(private val context: Context) : IdProvider {
    @Volatile
    private var idInfo: IdProvider.IdInfo? = null

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("open_udid_cache", Context.MODE_PRIVATE)
    }
    private val mrgsAvailable: Boolean by lazy { ClassPresenceChecker.isClassPresent("games.my.mrgs.MRGService") }

    override val isAvailable: Boolean
        get() = mrgsAvailable

    override val idLast: String?
        get() = idInfo?.id

    override val isLimitAdTracking: Boolean
        get() = idInfo?.isLimitAdTracking ?: true

    override suspend fun getOrRequest(): IdProvider.IdInfo? {
        // Without MRGS this returns idInfo, which then stays null.
        if (!mrgsAvailable) return idInfo

        return withContext(HashUtils.dispatcher.value) {
            try {
                // A missing openUdid becomes an empty ID, and a value read here always has
                // limit-ad-tracking off.
                idInfo = IdProvider.IdInfo((prefs.getString("openUdid", "") ?: ""), false)
                idInfo
            } catch (e: Exception) {
                Logger2.CORE.logError(e) { "Couldn't request MRGS device id" }
                null
            }
        }
    }
}
