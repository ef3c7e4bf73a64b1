package games.my.mrgs.authentication.crm

/**
 * A subscription of the player to a network, since subscribedAt (unix seconds).
 */
interface MRGSCRMSubscription {
    val network: MRGSCRMNetwork
    val subscribedAt: Long
}
