/*
 * These helpers classify a failure as a timeout after peeling off wrapping CancellationExceptions.
 * unwrapCancellationException walks the cause chain and can lift a TimeoutException out of an
 * IOException. isTimeoutException then tests the result.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.RestrictTo

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun Throwable.isTimeoutException(): Boolean {
  return when (val e = unwrapCancellationException()) {
    is TimeoutException, is ConnectException, is SocketTimeoutException -> true
    else -> false
  }
}

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun Throwable.unwrapCancellationException(): Throwable {
  var e: Throwable = this
  while (e is CancellationException) {
    // A cancellation that is its own cause would loop forever, so the original throwable is
    // returned instead.
    if (e == e.cause) return this
    // A cancellation with no cause also yields the original throwable, not the bare cancellation.
    e = e.cause ?: return this
  }
  if ((e is IOException) && (e.cause is TimeoutException)) {
    return e.cause!!
  }
  return e
}
