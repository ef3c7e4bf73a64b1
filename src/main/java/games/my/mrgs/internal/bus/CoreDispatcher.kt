/*
 * Holds the mutable shared flows behind CoreDelegates and offers non-suspending dispatch functions
 * that push events into them with tryEmit.
 */
package games.my.mrgs.internal.bus

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public object CoreDispatcher {

    /**
     * Replay 1 hands new collectors the latest value; with DROP_OLDEST, tryEmit does not fail, and
     * a slow collector loses older events instead.
     */
    internal val onConsentChanged = MutableSharedFlow<ConsentStatus>(replay = 1, extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    internal val onFirebaseNewToken = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 5, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * No replay, so a purchase emitted while nobody collects is lost; up to 25 can wait for slow
     * collectors.
     */
    internal val onPurchaseValidated = MutableSharedFlow<ValidatedPurchase>(replay = 0, extraBufferCapacity = 25, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun dispatchConsentStatus(status: ConsentStatus) {
        onConsentChanged.tryEmit(status)
    }

    fun dispatchFirebasePushToken(pushToken: String) {
        onFirebaseNewToken.tryEmit(pushToken)
    }

    fun dispatchValidatedPurchase(purchase: ValidatedPurchase) {
        if (purchase.status == ValidatedPurchase.PaymentStatus.INVALID) return

        onPurchaseValidated.tryEmit(purchase)
    }

}
