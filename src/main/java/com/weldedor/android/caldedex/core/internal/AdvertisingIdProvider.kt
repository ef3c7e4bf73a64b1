package com.weldedor.android.caldedex.core.internal

/** The device's advertising id (GAID), empty when it can't be had or tracking is limited. */
internal interface AdvertisingIdProvider {
    suspend fun fetchAdvertisingId(): String
}
