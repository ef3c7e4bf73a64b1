package com.braviria

/**
 * The SDK's settings, read when it starts: debug logs, and the ad server's host and path prefix (the defaults
 * unless set).
 */
class BraviriaConfig {
    var debugEnabled: Boolean? = null
    var apiHost: String? = null
    var apiUrlPrefix: String? = null
}
