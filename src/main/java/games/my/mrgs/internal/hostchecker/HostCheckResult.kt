/*
 * Holds a host-check outcome, copying both input lists with toList so later changes to the
 * caller's lists do not alter it.
 */
package games.my.mrgs.internal.hostchecker

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSHostChecker

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HostCheckResult(
    hosts: List<MRGSHostChecker.HostInfo>,
    unreachableHosts: List<MRGSHostChecker.UnreachableHostInfo>
) :
    MRGSHostChecker.HostCheckResult {

    override val hosts: List<MRGSHostChecker.HostInfo> = hosts.toList()

    override val unreachableHosts: List<MRGSHostChecker.UnreachableHostInfo> =
        unreachableHosts.toList()

    /**
     * Returns the first host in list order, or null when hosts is empty.
     */
    override val bestHost: MRGSHostChecker.HostInfo?
        get() = hosts.firstOrNull()
}
