/*
 * Holds mutable user details for callers to fill in; the secondary constructor takes only an ID
 * and custom properties and leaves install date and purchase summary null.
 */
package com.drabenex.caldedex.core.api.entities

import java.util.Date

/**
 * Property information related to the user.
 */
public class UserProperties(
    var userId: String? = null,
    var installDate: Date? = null,
    var purchaseSummary: InAppPurchaseSummary? = null,
    public var customProperties: CustomProperties = CustomProperties()
) {

    /**
     * Starts null and is internal, so outside callers cannot set it, and toString leaves it out.
     */
    internal var attribution: CustomProperties? = null

    @Suppress("MemberVisibilityCanBePrivate")
    public constructor(
        userId: String?,
        customProperties: CustomProperties
    ) : this(
        userId = userId,
        installDate = null,
        purchaseSummary = null,
        customProperties = customProperties
    )

    override fun toString(): String {
        return "[userId = $userId, installDate = $installDate, purchaseSummary = $purchaseSummary, customProperties = $customProperties]"
    }
}
