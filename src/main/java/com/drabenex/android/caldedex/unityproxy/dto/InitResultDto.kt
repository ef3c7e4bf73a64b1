/*
 * Flat init result for the proxy: an integer code from the constants below, plus an optional
 * session id and message.
 */
package com.drabenex.android.caldedex.unityproxy.dto

data class InitResultDto(val result: Int, val sessionId: String?, val message: String?) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_REQUEST_FAILED = 1
        const val RESULT_RE_INIT = 2
        const val RESULT_APP_DISABLED = 3
    }
}
