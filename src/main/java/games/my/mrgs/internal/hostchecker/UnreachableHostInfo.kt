/*
 * Pairs a host that could not be reached with the MRGSError explaining why, exposed through
 * MRGSHostChecker.UnreachableHostInfo with a readable toString.
 */
package games.my.mrgs.internal.hostchecker

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSHostChecker

@RestrictTo(RestrictTo.Scope.LIBRARY)
class UnreachableHostInfo(override val host: String, override val error: MRGSError) : MRGSHostChecker.UnreachableHostInfo {
    override fun toString(): String {
        return "MRGSHostChecker.UnreachableHostInfo(host='$host', error=$error)"
    }
}
