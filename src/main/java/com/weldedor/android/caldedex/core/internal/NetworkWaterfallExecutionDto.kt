package com.weldedor.android.caldedex.core.internal

/** One network's stored waterfall execution stats, as StatsRepositoryDefault hands them out. */
internal typealias NetworkWaterfallExecutionDto = HashMap<String, Any>
