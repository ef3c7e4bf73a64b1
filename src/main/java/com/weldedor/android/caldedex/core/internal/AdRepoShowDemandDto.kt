package com.weldedor.android.caldedex.core.internal

/**
 * The annotation ties `emptyAttempts` to the key "empty_attempts".
 */
data class AdRepoShowDemandDto(@field:u5.c_2("empty_attempts") val emptyAttempts: Long)
