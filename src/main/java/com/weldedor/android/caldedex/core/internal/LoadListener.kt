package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes an adapter's load ([loadAdapter]) with its first answer; an adapter that fails is destroyed. */
internal class LoadListener(
    private val loadable: Loadable,
    private val continuation: CancellableContinuation<Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>>,
) : LoadableListener {
    override fun onLoaded(info: AdapterLoadInfo) {
        if (continuation.isActive) continuation.resume((loadable to info).success())
    }

    override fun onFailedToLoad(error: AdapterLoadError) {
        loadable.destroy()
        if (continuation.isActive) continuation.resume(error.error())
    }
}

/** A load that is cancelled (its timeout, or its caller gone) destroys its adapter through the loader. */
internal class LoadCancellationHandler(
    private val loadable: Loadable,
    private val loader: AdapterLoaderDefault,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        loader.destroy(loadable)
    }
}
