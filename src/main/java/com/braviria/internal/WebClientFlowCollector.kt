/*
 * Suspends while passing each event of the fragment's web client to a ReportCollector, until the
 * flow completes.
 */
package com.braviria.internal

internal suspend fun WebViewFragment.collectWebClientFlow() {
    val fragment = this
    webClient.events.collect(ReportCollector(fragment))
}
