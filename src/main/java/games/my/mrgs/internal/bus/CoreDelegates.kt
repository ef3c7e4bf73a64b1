/*
 * Read-only views of the dispatcher's shared flows: the consent and push-token streams replay
 * their latest value to new collectors, and validated purchases are passed on only when not
 * INVALID.
 */
package games.my.mrgs.internal.bus

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object CoreDelegates {

    val onConsentChanged: SharedFlow<ConsentStatus> = CoreDispatcher.onConsentChanged.asSharedFlow()
    val onFirebasePushTokenChanged: SharedFlow<String> = CoreDispatcher.onFirebaseNewToken.asSharedFlow()
    /**
     * Repeats the INVALID check of dispatchValidatedPurchase, so this flow emits no INVALID
     * purchase whoever emits into the underlying flow.
     */
    val onPurchaseValidated: Flow<ValidatedPurchase> = CoreDispatcher.onPurchaseValidated.filter {
        it.status != ValidatedPurchase.PaymentStatus.INVALID
    }

}
