/*
 * Gives typed read and write access to entries in an ad request's additionalData map, keyed by the
 * private string constants at the end. Getters on AdRequest and on its Builder read the same key
 * with a safe cast, so an absent entry and an entry stored under another type both read as null.
 * Builder setters only add or overwrite entries. Passing null, or an empty string to the String
 * setters, leaves any earlier value in place.
 */
package com.braviria.internal.utils

import com.braviria.InternalAPI
import com.braviria.ads.AdRequest
import com.braviria.internal.ads.AdSystem

// Typed accessors for values kept in the request's additional data
@InternalAPI
public val AdRequest.auctionId: String?
    get() = additionalData[AUCTION_ID] as? String

/**
 * The safe cast is to Long, so a value stored as an Int reads as null, because as? does not widen
 * numbers.
 */
@InternalAPI
public val AdRequest.bidExpirationMillis: Long?
    get() = additionalData[BID_EXPIRATION_MILLIS] as? Long

@InternalAPI
public val AdRequest.bidResponse: String?
    get() = additionalData[BID_RESPONSE] as? String

@InternalAPI
public val AdRequest.height: Int?
    get() = additionalData[HEIGHT] as? Int

@InternalAPI
public val AdRequest.instanceName: String?
    get() = additionalData[INSTANCE_NAME] as? String

@InternalAPI
public val AdRequest.mediationNetwork: AdSystem?
    get() = additionalData[MEDIATION_NETWORK] as? AdSystem

@InternalAPI
public val AdRequest.placement: String?
    get() = additionalData[PLACEMENT] as? String

@InternalAPI
public val AdRequest.width: Int?
    get() = additionalData[WIDTH] as? Int

@InternalAPI
public val AdRequest.isHardwareAccelerated: Boolean?
    get() = additionalData[HARDWARE_ACCELERATED] as? Boolean

@InternalAPI
public var AdRequest.Builder.auctionId: String?
    get() = additionalData[AUCTION_ID] as? String
    set(value) {
        // Null and "" are both skipped, so assigning either keeps the auction id set earlier
        // instead of clearing it.
        if (!value.isNullOrEmpty()) additionalData[AUCTION_ID] = value
    }

@InternalAPI
public var AdRequest.Builder.bidExpirationMillis: Long?
    get() = additionalData[BID_EXPIRATION_MILLIS] as? Long
    set(value) {
        // Only null is skipped, so 0L is stored like any other value.
        if (value != null) additionalData[BID_EXPIRATION_MILLIS] = value
    }

@InternalAPI
public var AdRequest.Builder.bidResponse: String?
    get() = additionalData[BID_RESPONSE] as? String
    set(value) {
        // This setter checks only for null, unlike auctionId and instanceName, so an empty bid
        // response string is stored.
        if (value != null) additionalData[BID_RESPONSE] = value
    }

@InternalAPI
public var AdRequest.Builder.isHardwareAccelerated: Boolean?
    get() = additionalData[HARDWARE_ACCELERATED] as? Boolean
    set(value) {
        if (value != null) additionalData[HARDWARE_ACCELERATED] = value
    }

@InternalAPI
public var AdRequest.Builder.height: Int?
    get() = additionalData[HEIGHT] as? Int
    set(value) {
        if (value != null) additionalData[HEIGHT] = value
    }

@InternalAPI
public var AdRequest.Builder.instanceName: String?
    get() = additionalData[INSTANCE_NAME] as? String
    set(value) {
        if (!value.isNullOrEmpty()) additionalData[INSTANCE_NAME] = value
    }

@InternalAPI
public var AdRequest.Builder.mediationNetwork: AdSystem?
    get() = additionalData[MEDIATION_NETWORK] as? AdSystem
    set(value) {
        if (value != null) additionalData[MEDIATION_NETWORK] = value
    }

@InternalAPI
public var AdRequest.Builder.width: Int?
    get() = additionalData[WIDTH] as? Int
    set(value) {
        if (value != null) additionalData[WIDTH] = value
    }

/**
 * Each key is shared by the AdRequest getter and the Builder property of the same name, so reads
 * and writes of one field use the same map entry.
 */
private const val AUCTION_ID = "auctionId"
private const val BID_EXPIRATION_MILLIS = "bidExpirationMillis"
private const val BID_RESPONSE = "bidResponse"
private const val HEIGHT = "height"
private const val INSTANCE_NAME = "instanceName"
private const val MEDIATION_NETWORK = "mediationNetwork"
private const val PLACEMENT = "placement"
private const val WIDTH = "width"
private const val HARDWARE_ACCELERATED = "hardwareAccelerated"
