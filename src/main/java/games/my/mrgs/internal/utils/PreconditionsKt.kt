/*
 * Checks that nullable text is present and has at least one character, returning the same value or
 * throwing IllegalArgumentException. The contract lets callers treat the receiver as non-null
 * after a normal return.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

@Keep
@OptIn(ExperimentalContracts::class)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun <T : CharSequence> T?.requireNotEmpty(): T {
    contract {
        returns() implies (this@requireNotEmpty != null)
    }

    if (this != null && this.isNotEmpty()) return this
    val message = "Failed requirement."
    throw IllegalArgumentException(message)
}

@Keep
@OptIn(ExperimentalContracts::class)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
inline fun <T : CharSequence> T?.requireNotEmpty(lazyMessage: () -> Any): T {
    contract {
        returns() implies (this@requireNotEmpty != null)
    }

    if (this != null && isNotEmpty()) return this
    // The message lambda runs only on failure, so building a costly message adds no work on the
    // success path.
    val message = lazyMessage()
    throw IllegalArgumentException(message.toString())
}
