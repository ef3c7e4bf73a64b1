/*
 * Filter over ad types, ad spaces and SKUs, each set nullable.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

internal data class MetricMatcher(val adTypes: Set<AdType>?, val adSpaces: Set<String>?, val skus: Set<String>?)
