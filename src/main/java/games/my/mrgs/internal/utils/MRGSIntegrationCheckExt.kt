/*
 * Gives typed access to diagnostic records held by MRGSIntegrationCheck: the reified T supplies
 * the class to look up, and withDiagnostic runs a block with that record as its receiver.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import games.my.mrgs.internal.integration.DiagnosticInfo
import games.my.mrgs.internal.integration.MRGSIntegrationCheck

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
inline fun <reified T : DiagnosticInfo> withDiagnostic(block: T.() -> Unit) {
    val diagnostic = getDiagnosticInfo<T>()
    block(diagnostic)
}

@Keep
@Suppress("UNCHECKED_CAST")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
inline fun <reified T : DiagnosticInfo> getDiagnosticInfo(): T {
    return MRGSIntegrationCheck.getDiagnosticInfo(T::class.java) as T
}
