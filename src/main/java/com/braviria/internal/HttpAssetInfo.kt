/*
 * Reads an asset's name, URI and cacheable flag from JSON at construction. Equality, hash and text
 * all come from that JSON object.
 */
package com.braviria.internal

import org.json.JSONObject
import java.net.URL

internal class HttpAssetInfo(val json: JSONObject) {
    val name: String = json.getString("name")
    /**
     * getString throws when name or uri is absent, and URL throws on a malformed uri, so
     * construction fails.
     */
    val uri: URL = URL(json.getString("uri"))
    /**
     * A missing isCacheable reads as false.
     */
    val cacheable: Boolean = json.optBoolean("isCacheable", false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpAssetInfo) return false

        if (json != other.json) return false

        return true
    }

    override fun hashCode(): Int = json.hashCode()

    override fun toString(): String  = "HttpAssetInfo $json"
}
