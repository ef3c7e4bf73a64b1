/*
 * Gson-mapped waterfall info holding an optional cache reason.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonName

data class WaterfallInfoDto(@JsonName("cr") val cacheReason: String? = null)
