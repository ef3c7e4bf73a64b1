/*
 * Base for telling one external SDK to allow or prevent data sharing: a subclass names the SDK's
 * class and makes both calls, while the shared helpers check that the class can be loaded and log
 * each outcome under its name.
 */
package games.my.mrgs.ccpa.internal.privacy

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo

/**
 * Hands the CCPA choice to one external SDK, when its class is in the app.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal abstract class BasePrivacy(protected val context: Context) {
    abstract fun getLibraryName(): String

    abstract fun allowShareData()

    abstract fun preventShareData()

    fun isLibraryAvailable(): Boolean = try {
        Class.forName(getLibraryName())
        true
    } catch (e: Throwable) {
        false
    }

    protected fun logSuccessCall(allow: Boolean) {
        Log.d("MRGSGDPR", "${getLibraryName()}: data sharing ${if (allow) "allowed" else "prevented"}")
    }

    protected fun logFailedCall(allow: Boolean, exception: Throwable) {
        Log.e("MRGSGDPR", "${getLibraryName()}: couldn't ${if (allow) "allow" else "prevent"} data sharing", exception)
    }
}
