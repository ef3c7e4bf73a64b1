package com.drabenex.caldedex.core.domain.plugin

/**
 * Contract for MMP services that provide attribution data.
 */
public interface MMPService {
    public fun setOnAttributionDataReceived(callback: (Map<String, Any>) -> Unit)
    /**
     * May return null, so callers must handle absent attribution data.
     */
    public fun getAttributionData(): Map<String, Any>?
}
