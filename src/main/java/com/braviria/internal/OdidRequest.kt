package com.braviria.internal

import com.huawei.hms.opendevice.OpenDevice
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class OdidRequest(private val provider: HuaweiOdidProvider) {

    /**
     * The continuation is resumed by the listeners on the ODID task. Exceptions thrown while
     * setting them up are logged and the request resolves to null.
     */
    public suspend fun request(): OdidInfo? = suspendCoroutine { continuation ->
        runCatching {
            val openDeviceClient = OpenDevice.getOpenDeviceClient(provider.context)
            val task = openDeviceClient.odid
            task.addOnSuccessListener(OdidSuccessListener(provider, continuation))
            task.addOnFailureListener(BillingFailureListener(continuation))
        }.onFailure { throwable ->
            Logger.CORE.logError(throwable) { OdidLogMessages.requestFailed }
            continuation.resume(null)
        }
    }
}
