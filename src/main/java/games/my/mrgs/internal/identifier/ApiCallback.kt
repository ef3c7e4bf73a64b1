package games.my.mrgs.internal.identifier

import android.os.Message
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo

/**
 * The callback which will be notified after interaction with the service.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface ApiCallback {
    /**
     * Receives the updates from the service.
     *
     * @param call     Request to the service.
     * @param response Response from the service.
     */
    @MainThread
    fun onSuccess(call: ApiCall, response: Message)

    /**
     * Receives issues during interaction with the service.
     *
     * @param call  Request to the service.
     * @param error Reason of failure.
     */
    @MainThread
    fun onFailure(call: ApiCall, error: Exception)
}
