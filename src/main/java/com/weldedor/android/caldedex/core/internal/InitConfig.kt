package com.weldedor.android.caldedex.core.internal

/**
 * The test and verbose flags that an init runs with, as InitConfigMapper derives them from the
 * InitSettings.
 */
data class InitConfig(
    val test: Boolean,
    val verbose: Boolean,
)
