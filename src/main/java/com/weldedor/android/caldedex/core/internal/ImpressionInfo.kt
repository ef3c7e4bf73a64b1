package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.LoadResult

/** One load of a placement, by its lifecycle id, with the waterfall's result. */
internal data class ImpressionInfo(val id: String, val loadResult: LoadResult)
