package com.braviria.internal

/**
 * Задача пересылки uri из [BraviriaWebClient] в модель.
 */
class CollectUriEventsJob(private val adViewModel: BraviriaWebClient,
                          private val webAdViewModel: WebAdViewModel) {

    /**
     * Returns only when uriFlow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        adViewModel.uriFlow.collect(UriEventCollector2(webAdViewModel))
    }

}
