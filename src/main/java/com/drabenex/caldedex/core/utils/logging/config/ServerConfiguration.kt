/*
 * Holds a log server endpoint and token, and checks that the endpoint parses as an http or https
 * URI with a non-blank host.
 */
package com.drabenex.caldedex.core.utils.logging.config

import java.net.URI

class ServerConfiguration(
    val endpoint: String,
    val token: String,
) {
    fun isValidUrl(): Boolean {
        return runCatching {
            val url = URI(endpoint)
            val scheme = url.scheme
            val host = url.host
            (scheme == "http" || scheme == "https")
                    && !host.isNullOrBlank()
        }.getOrDefault(false)
    }
}
