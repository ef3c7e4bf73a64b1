package com.drabenex.caldedex.core.domain.fullscreen.listeners

public class AdapterExpirationInfo(
    public val reason: ExpirationReason,
    /**
     * Extra metadata about the expiration. Can be null.
     */
    public val extras: Map<String, Any?>? = null
) {

    /**
     * The no-argument form reports ExpirationReason.Unknown with null extras, for callers that
     * have no details.
     */
    public constructor() : this(ExpirationReason.Unknown, null)

    override fun toString(): String = "AdapterExpirationInfo(reason=$reason, extras=$extras)"
}
