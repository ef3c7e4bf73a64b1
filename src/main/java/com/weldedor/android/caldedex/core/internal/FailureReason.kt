/*
 * Models why an ad load failed, and gives each case a fixed snake_case label through toString.
 * toLoadError maps each case to the public LoadError. Only a no-fill also carries the waterfall's
 * LoadResult.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.HttpError
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult

internal sealed class FailureReason {
    /**
     * The toString override makes the label independent of the impression held inside, so equal
     * labels do not imply equal data.
     */
    internal data class NoFill(
        val impression: ImpressionInfo,
    ) : FailureReason() {
        override fun toString(): String = "no_fill"
    }

    internal data class RequestError(
        val error: HttpError,
    ) : FailureReason() {
        override fun toString(): String = "request_error"
    }

    /**
     * Cases with no payload are singletons, so the when below matches them by identity without is.
     */
    internal object AppDisabled : FailureReason() {
        override fun toString(): String = "app_disabled"
    }

    internal object PlacementDisabled : FailureReason() {
        override fun toString(): String = "placement_disabled"
    }
}


/** The load error, and the waterfall's result where there is one, that a failed load tells the app. */
internal fun FailureReason.toLoadError(): Pair<LoadError, LoadResult?> = when (this) {
    is FailureReason.NoFill -> LoadError.NoFill to impression.loadResult
    is FailureReason.RequestError -> LoadError.RequestFailed(error) to null
    // The when has no else branch, so adding a new FailureReason subclass makes this function fail
    // to compile until that case is mapped.
    FailureReason.AppDisabled -> LoadError.AppDisabled to null
    FailureReason.PlacementDisabled -> LoadError.PlacementDisabled to null
}
