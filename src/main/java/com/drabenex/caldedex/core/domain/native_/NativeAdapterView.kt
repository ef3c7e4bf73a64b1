package com.drabenex.caldedex.core.domain.native_

import android.view.View

/** A rendered native ad: its view and the components the adapter filled. */
data class NativeAdapterView(val nativeAdView: View, val availableComponents: Set<NativeComponent>)
