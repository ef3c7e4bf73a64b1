package applovin.adapter

/** The MAX adapters' test mode: the network's start settings asked for it. */
object DebugFlags {
    @JvmStatic
    fun isTestMode(): Boolean = MediationHelper.isDebugMode()
}
