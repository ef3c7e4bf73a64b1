/*
 * Adapts a config repository to the AdLoader interface and tags its log lines with the cache type.
 * Loads run in the caller's coroutine, while close events are logged and tracked on a private
 * background scope.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AdRepositoryProviderService(
    private val adRepository: ConfigRepository,
    private val tag: AdCacheType,
    dispatchers: CoroutineDispatchers,
) : AdLoader {

    /**
     * SupervisorJob keeps one failed tracking launch from cancelling the scope for later close
     * events.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.context.value)

    override suspend fun load(request: AdRequestDto): Either<FailureReason, AdController> {
        AdProviderLog.info { adLoadLogMessage(request) }
        return adRepository.fetchAdResponse(request)
    }

    override fun onClose(event: String) {
        // Returns at once; tracking finishes later, and its failures do not reach the caller.
        scope.launch {
            AdProviderLog.info { adCloseLogMessage(event) }
            adRepository.trackEvent(event)
        }
    }

    private fun adLoadLogMessage(request: AdRequestDto): String = "$tag ad repository load - ${request.id}"

    private fun adCloseLogMessage(event: String): String = "$tag ad close- $event"
}
