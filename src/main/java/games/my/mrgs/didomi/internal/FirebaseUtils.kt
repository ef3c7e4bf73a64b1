/*
 * Drives Firebase Analytics through reflection, so this code runs whether or not Firebase is on
 * the classpath. Availability is checked once by class name and cached, and callers test it before
 * using the setters. Setting consent resolves the ConsentStatus and ConsentType enum constants by
 * name, builds a type-to-status map, and passes it to setConsent on the instance returned by
 * getInstance(Context). Each reflective step catches Throwable and logs it, so no failure reaches
 * the caller.
 */
package games.my.mrgs.didomi.internal

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import games.my.mrgs.internal.MRGSReflection

private const val TAG = "MRGSDidomi"

private const val CLASS_FIREBASE_ANALYTICS = "com.google.firebase.analytics.FirebaseAnalytics"

/**
 * Nested enums are looked up by binary name, which separates them from the outer class with an
 * escaped '$'.
 */
private const val ENUM_CONSENT_STATUS = "$CLASS_FIREBASE_ANALYTICS\$ConsentStatus"
private const val ENUM_CONSENT_TYPE = "$CLASS_FIREBASE_ANALYTICS\$ConsentType"

private const val CONSENT_TYPE_ANALYTICS_NAME = "ANALYTICS_STORAGE"
private const val CONSENT_TYPE_AD_STORAGE_NAME = "AD_STORAGE"
private const val CONSENT_TYPE_AD_USER_DATA_NAME = "AD_USER_DATA"
private const val CONSENT_TYPE_AD_PERSONALIZATION_NAME = "AD_PERSONALIZATION"

/**
 * Lazy, so the class lookup runs only once, on first use.
 */
private val firebaseAnalyticsLibAvailable by lazy {
    MRGSReflection.isClassExists(CLASS_FIREBASE_ANALYTICS)
}

fun isFirebaseAnalyticsLibAvailable(): Boolean {
    return firebaseAnalyticsLibAvailable
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun setFirebaseAnalyticsCollectionEnabled(context: Context, flag: Boolean) {
    try {
        Log.d(TAG, "FirebaseAnalytics#setAnalyticsCollectionEnabled: $flag")
        val instance = getInstance(context)
        MRGSReflection.invokeDynamicMethod(
            instance,
            "setAnalyticsCollectionEnabled",
            arrayOf(java.lang.Boolean.TYPE),
            flag
        )
    } catch (e: Throwable) {
        Log.e(TAG, "FirebaseAnalytics#setAnalyticsCollectionEnabled failed, cause: ", e)
    }
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun setFirebaseAnalyticsConsent(context: Context, analyticsEnabled: Boolean, adsEnabled: Boolean) {
    // analyticsEnabled controls ANALYTICS_STORAGE and adsEnabled controls the three ad types. For
    // example, (true, false) maps ANALYTICS_STORAGE to GRANTED and AD_STORAGE, AD_USER_DATA and
    // AD_PERSONALIZATION to DENIED.
    val parameters = mutableMapOf<Any, Any>()
    getConsentStatus(analyticsEnabled)?.let { status ->
        getConsentType(CONSENT_TYPE_ANALYTICS_NAME)?.let { type ->
            parameters[type] = status
        }
    }
    // A failed lookup only leaves that type out, so a partial map can still be sent.
    getConsentStatus(adsEnabled)?.let { status ->
        getConsentType(CONSENT_TYPE_AD_STORAGE_NAME)?.let { type ->
            parameters[type] = status
        }
        getConsentType(CONSENT_TYPE_AD_USER_DATA_NAME)?.let { type ->
            parameters[type] = status
        }
        getConsentType(CONSENT_TYPE_AD_PERSONALIZATION_NAME)?.let { type ->
            parameters[type] = status
        }
    }
    // The map is empty only when every status or type lookup failed.
    if (parameters.isEmpty()) {
        Log.d(TAG, "FirebaseAnalytics#setConsent skipped, cause: params is empty.")
        return
    }

    try {
        Log.d(TAG, "FirebaseAnalytics#setConsent: $parameters")
        val instance = getInstance(context)
        MRGSReflection.invokeDynamicMethod(
            instance,
            "setConsent",
            arrayOf(Map::class.java),
            parameters
        )
    } catch (e: Throwable) {
        Log.e(TAG, "FirebaseAnalytics#setConsent failed, cause: ", e)
    }
}

private fun getInstance(context: Context): Any? {
    return try {
        MRGSReflection.invokeStaticMethodWithResult(
            CLASS_FIREBASE_ANALYTICS,
            "getInstance",
            arrayOf(Context::class.java),
            context
        )
    } catch (e: Throwable) {
        Log.e(TAG, "Couldn't call FirebaseAnalytics#getInstance(Context)", e)
        null
    }
}
private fun getConsentStatus(enabled: Boolean): Any? {
    return try {
        // The boolean maps to the GRANTED or DENIED constant names.
        val value = if (enabled) "GRANTED" else "DENIED"
        MRGSReflection.getEnumValue(ENUM_CONSENT_STATUS, value)
    } catch (e: Throwable) {
        Log.e(TAG, "Couldn't get FirebaseAnalytics.ConsentStatus", e)
        null
    }
}

private fun getConsentType(name: String): Any? {
    return try {
        MRGSReflection.getEnumValue(ENUM_CONSENT_TYPE, name)
    } catch (e: Throwable) {
        Log.e(TAG, "Couldn't get FirebaseAnalytics.ConsentType", e)
        null
    }
}
