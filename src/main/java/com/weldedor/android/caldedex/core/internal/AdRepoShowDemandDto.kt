/*
 * Gson-mapped holder for one count read from the JSON key empty_attempts.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class AdRepoShowDemandDto(@field:SerializedName("empty_attempts") val emptyAttempts: Long)
