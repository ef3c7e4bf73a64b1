package games.my.mrgs.ccpa.internal

import android.content.Context
import androidx.annotation.RestrictTo

/**
 * The stored CCPA choice, and whether this module has told the external SDKs not to share data.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class MRGSCCPAState(context: Context) {
    private val prefs = context.getSharedPreferences("mrgs.ccpa", Context.MODE_PRIVATE)

    fun setCCPAPreference(preference: Int) = prefs.edit().putInt("preference", preference).apply()

    fun getCCPAPreference(): Int = prefs.getInt("preference", 0)

    fun setDisabledExternalSDKs(disabled: Boolean) = prefs.edit().putBoolean("disabledExternalSDKs", disabled).apply()

    fun hasDisabledExternalSDKs(): Boolean = prefs.getBoolean("disabledExternalSDKs", false)

    fun clear() = prefs.edit().remove("preference").apply()
}
