package com.drabenex.caldedex.core.domain.mediation

import com.weldedor.android.caldedex.core.internal.AdaptiveHeightCalculator

/** A network that works out its adaptive banner's height. */
typealias MediationAdapterBannerSizeResolver = AdaptiveHeightCalculator
