package com.drabenex.caldedex.core.domain.native_

import com.drabenex.caldedex.core.api.NativeView
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError

/** An adapter that loads a native ad of a network and renders it into the app's [NativeView]. */
interface NativeAdapter : Loadable {
    var showListener: AdapterShowListener?
    val isReady: Boolean

    suspend fun render(nativeView: NativeView, extra: String?): Either<AdapterShowError, NativeAdapterView>
}
