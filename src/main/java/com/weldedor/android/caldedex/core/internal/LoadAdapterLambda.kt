/*
 * Wraps an adapter's callback-based load as a suspending call that yields either a load error or
 * the loadable with its load info.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.SafeCallMessage
import com.drabenex.caldedex.core.utils.SafeCallStackTrace
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("TooGenericExceptionCaught")
internal suspend fun AdapterLoaderDefault.loadAdapter(
    loadable: Loadable,
): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> =
    suspendCancellableCoroutine { continuation ->
        loadable.loadListener = LoadListener(loadable, continuation)
        // The listener is set first so that a callback fired inside load() still reaches this
        // continuation.
        try {
            loadable.load()
        } catch (e: Throwable) {
            // A throwing load() resumes at once with an Unexpected error, then logs the message as
            // a warning and the stack trace at debug level.
            continuation.resume(AdapterLoadError.Unexpected.error())
            CaldeDexLogger.warning(Category.adapterLoader, SafeCallMessage(e))
            CaldeDexLogger.debug(Category.adapterLoader, SafeCallStackTrace(e))
        }
        // If the caller is cancelled, this handler receives the loadable and this loader.
        continuation.invokeOnCancellation(LoadCancellationHandler(loadable, this))
    }
