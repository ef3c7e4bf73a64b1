/*
 * Holds one parsed subscription: the matched network and subscribedAt, 0 when absent.
 */
package games.my.mrgs.authentication.crm.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.authentication.crm.MRGSCRMNetwork

@RestrictTo(RestrictTo.Scope.LIBRARY)
data class NetworkSubscription(
    val network: MRGSCRMNetwork,
    val subscribedAt: Long,
)
