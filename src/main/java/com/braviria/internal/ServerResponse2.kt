package com.braviria.internal

import org.json.JSONObject

// Parsed server response with its timestamp and error fields
internal open class ServerResponse2(val json: JSONObject) {

    val tsResponse = json.optLong("tsResponse")
    /**
     * Int.MIN_VALUE marks a missing errorCode, so a real code of 0 can be told apart from absence.
     */
    val errorCode = json.optInt("errorCode", Int.MIN_VALUE)
    /**
     * A missing errorMsg reads as an empty string.
     */
    val errorMsg = json.optString("errorMsg")

    override fun toString() = "Response $json"

}
