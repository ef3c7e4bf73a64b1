/*
 * Wraps two Amazon purchase helpers. One turns a purchase response's request status into a number
 * or a short label. The other tries, through reflection, to tell an Amazon helper class that an
 * activity is visible. It tries two class names in order and stops at the first call that
 * succeeds; when neither works it logs a warning.
 */
package games.my.mrgs.billing.internal

import android.app.Activity
import android.util.Log

import com.amazon.device.iap.model.PurchaseResponse

import games.my.mrgs.internal.MRGSReflection

/**
 * Returns the enum's position, so the number follows the declaration order of RequestStatus
 * values.
 */
fun PurchaseResponse.requestStatusOrdinal(): Int {
    return requestStatus.ordinal
}

fun PurchaseResponse.describeRequestStatus(): String {
    // Any status not listed here, including values added to the enum later, maps to "Unknown".
    return when (requestStatus) {
        PurchaseResponse.RequestStatus.SUCCESSFUL -> "OK"
        PurchaseResponse.RequestStatus.FAILED -> "Failed"
        PurchaseResponse.RequestStatus.INVALID_SKU -> "Invalid sku"
        PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> "Already purchased."
        PurchaseResponse.RequestStatus.NOT_SUPPORTED -> "Not supported."
        else -> "Unknown"
    }
}

/**
 * A Throwable from the first candidate is logged and does not stop the second attempt.
 */
fun notifyActivityVisible(activity: Activity) {
    try {
        if (MRGSReflection.isClassExists("com.amazon.android.CrossPlatformPluginUtils")) {
            MRGSReflection.invokeStaticMethodWithResult("com.amazon.android.CrossPlatformPluginUtils", "notifyActivityVisible", arrayOf(Activity::class.java), activity)
            return
        }
    } catch (e: Throwable) {
        Log.e("MRGSAmazonBilling", "Couldn't call  com.amazon.android.CrossPlatformPluginUtils", e)
    }
    try {
        // Second candidate, reached only when the first class is absent or its call threw.
        if (MRGSReflection.isClassExists("com.amazon.a.d")) {
            MRGSReflection.invokeStaticMethodWithResult("com.amazon.a.d", "a", arrayOf(Activity::class.java), activity)
            return
        }
    } catch (e: Throwable) {
        Log.e("MRGSAmazonBilling", "Couldn't call  com.amazon.a.d", e)
    }
    // Reached only when neither candidate class exists or both calls threw.
    Log.w("MRGSAmazonBilling", "NotifyActivityVisible was skipped.")
}
