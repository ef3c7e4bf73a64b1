/*
 * Reports each stored ad request with the SDK treated as enabled, deletes only the ones reported,
 * then filters eligible entries.
 */
package com.weldedor.android.caldedex.core.internal

internal suspend fun ErrorReporter.sendPendingErrors() {
    val sentRequests: MutableList<AdRequest2> = mutableListOf()
    requestSender.findAll().forEach { adRequest ->
        val result = reportIfRequired(adRequest, isSdkEnabled = true)

        if (result) {
            sentRequests += adRequest
        }
    }
    sentRequests.forEach { requestSender.delete(it) }

    filterEligible()
}
