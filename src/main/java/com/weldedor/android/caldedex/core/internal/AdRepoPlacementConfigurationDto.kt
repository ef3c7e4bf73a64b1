package com.weldedor.android.caldedex.core.internal

/**
 * Both flags are non-nullable, so every instance carries explicit values.
 */
internal data class AdRepoPlacementConfigurationDto(
    @u5.c_2("single_load") val singleLoad: Boolean,
    @u5.c_2("fill_on_close") val fillOnClose: Boolean,
)
