/*
 * Holds one ad session's id, start time in seconds and ad counters, and converts it to and from
 * JSON using the same six keys.
 */
package com.braviria.internal

import java.util.UUID

import org.json.JSONObject

internal data class Session(val id: String, val startTimestamp: Long, var adsShown: Int, var adsErrors: Int, var adsAvgPrice: Double, var adsMaxPrice: Double) {
    constructor() : this(
        UUID.randomUUID().toString(),
        System.currentTimeMillis() / 1000, 0, 0, 0.0, 0.0
    )

    /**
     * id and startTimestamp are required and throw JSONException when absent; the counters default
     * to 0 and the prices to 0.0.
     */
    constructor(json: JSONObject) : this(
        json.getString("id"),
        json.getLong("startTimestamp"),
        json.optInt("adsShown"),
        json.optInt("adsErrors"),
        json.optDouble("adsAvgPrice", 0.0),
        json.optDouble("adsMaxPrice", 0.0)
    )

    fun toJson(): JSONObject = JSONObject().apply {
        this.put("id", id)
        this.put("startTimestamp", startTimestamp)
        this.put("adsShown", adsShown)
        this.put("adsErrors", adsErrors)
        this.put("adsAvgPrice", adsAvgPrice)
        this.put("adsMaxPrice", adsMaxPrice)
    }
}
