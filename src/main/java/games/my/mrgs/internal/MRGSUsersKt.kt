/*
 * Publishes user-id changes to in-process subscribers through a shared flow, then passes the same
 * value to the tracking dispatcher and the service. Each step has its own error handling.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class MRGSUsersKt {

    /**
     * With replay 1, each new collector first gets the last id. The extra buffer of 10 lets
     * tryEmit succeed without suspending while collectors lag.
     */
    private val _onUserChangedEvent = MutableSharedFlow<String?>(
        replay = 1,
        extraBufferCapacity = 10
    )
    val onUserChangedEvent = _onUserChangedEvent.asSharedFlow()

    fun notifyUserChanged(value: String?) {
        // Each step is wrapped separately, so a failure while emitting does not stop the dispatch
        // below.
        runCatching {
            _onUserChangedEvent.tryEmit(value)
        }.onFailure { exception ->
            MRGSLog.error("MRGSUsers couldn't notify user changes, cause:", exception)
        }

        // old behaviour
        runCatching {
            // If the service is not an MRGServiceImpl, the as? cast skips only the customer id
            // step; the dispatch has already run.
            MRGSMobTrackingDispatcher.dispatchUserId(value)
            (MRGService.getInstance() as? MRGServiceImpl)?.setCustomerUserId(value)
        }.onFailure { exception ->
            MRGSLog.error("MRGSUsers couldn't notify(old) user changes, cause:", exception)
        }
    }
}
