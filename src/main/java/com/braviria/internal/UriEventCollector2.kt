package com.braviria.internal

import android.net.Uri
import kotlinx.coroutines.flow.FlowCollector

/**
 * Коллектор, пересылающий открываемые uri в поток событий модели.
 */
internal class UriEventCollector2(private val adViewModel: WebAdViewModel) : FlowCollector<Uri> {

    /**
     * The emit does not suspend, so a uri event is dropped if the model's buffer is full.
     */
    override suspend fun emit(value: Uri) {
        adViewModel.eventFlow.tryEmit(OpenUriEvent(value))
    }

}
