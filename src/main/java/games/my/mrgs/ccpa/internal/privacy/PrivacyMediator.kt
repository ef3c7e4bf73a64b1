/*
 * Passes one data-sharing choice to every listed external SDK whose class the app has. The list is
 * rebuilt and filtered on each call, and it uses the application context unless the caller passes
 * another.
 */
package games.my.mrgs.ccpa.internal.privacy

import android.content.Context
import androidx.annotation.RestrictTo

/**
 * Hands the CCPA choice to each external SDK that is in the app.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class PrivacyMediator(context: Context) {
    private val appContext = context.applicationContext ?: context

    private fun privacies(context: Context): List<BasePrivacy> =
        listOf<BasePrivacy>(MintegralPrivacyV2(context)).filter { it.isLibraryAvailable() }

    fun allowShareData(context: Context = appContext) = privacies(context).forEach { it.allowShareData() }

    fun preventShareData(context: Context = appContext) = privacies(context).forEach { it.preventShareData() }
}
