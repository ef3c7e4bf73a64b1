/*
 * Wraps a UserPropertiesStore: reads go straight to the store, and writes are queued. Each write
 * first logs the call on the caller's thread. It then launches a coroutine on the shared serial
 * userPropertiesScope, which applies the change to the store. The value the store returns is
 * passed to HealthCheck.userPropertiesChanged, tagged SdkInterface.Simplified. Because writes
 * return before the store is touched, a caller cannot tell from the call itself when a change has
 * taken effect.
 */
package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.InAppPurchaseSummary
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.UserPropertiesStore
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the user property changes of this facade and of CaldeDexSdk.setUserProperties one at a
 * time, in the order the calls were made.
 */
internal val userPropertiesScope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

/**
 * The internal constructor means only code in this module can create the service and choose which
 * store it wraps.
 */
class UserPropertiesService internal constructor(internal val store: UserPropertiesStore) {

    // Calls store.reset(), whereas clearCustomProperties calls the store's clearCustomProperties,
    // so the two store operations are reached through separate entry points.
    fun clear() {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.clear" }
        // Every call launches on the one serial scope, which nothing here cancels or joins, so a
        // clear and a set issued together reach the store in the order they were made.
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.reset())
        }
    }

    fun clearCustomProperties() {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.clearCustomProperties" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.clearCustomProperties())
        }
    }

    // Reads the store on the caller's thread without going through userPropertiesScope, so it is
    // not ordered after queued writes. For example, after setUserId("a") returns, get() may still
    // show the previous id until the launched block has run.
    fun get(): UserProperties {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.get" }
        return store.userProperties.get()
    }

    // The key is passed to the store as given, with no check for blank or unknown keys here.
    fun removeCustomProperty(key: String) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.removeCustomProperty $key" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.removeProperty(key))
        }
    }

    // Kotlin picks among these overloads by static type: passing 5 reaches the Int overload, 5L
    // the Long one, 5.0 the Double one and "5" the String one. Each overload calls a different
    // store setter.
    fun setCustomProperty(key: String, value: Boolean) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setCustomProperty(Boolean) $key=$value" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setBooleanProperty(key, value))
        }
    }

    fun setCustomProperty(key: String, value: Int) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setCustomProperty(Int) $key=$value" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setIntProperty(key, value))
        }
    }

    fun setCustomProperty(key: String, value: Long) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setCustomProperty(Long) $key=$value" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setLongProperty(key, value))
        }
    }

    fun setCustomProperty(key: String, value: Double) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setCustomProperty(Double) $key=$value" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setDoubleProperty(key, value))
        }
    }

    fun setCustomProperty(key: String, value: String) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setCustomProperty(String) $key=$value" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setStringProperty(key, value))
        }
    }

    // The set is written into the log message when the call is made, while the store receives it
    // later, when the launched block runs.
    fun setCustomProperty(key: String, value: Set<String>) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setCustomProperty(Set<String>) $key=$value" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setStringSetProperty(key, value))
        }
    }

    // A null date is forwarded to the store unchanged, so null is an accepted argument here.
    fun setInstallDate(installDate: Date?) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setInstallDate $installDate" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setInstallDate(installDate))
        }
    }

    // As with setInstallDate, a null summary is forwarded to the store unchanged.
    fun setPurchaseSummary(purchaseSummary: InAppPurchaseSummary?) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setPurchaseSummary $purchaseSummary" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setPurchaseSummary(purchaseSummary))
        }
    }

    // Goes through the store's setNullableUserId, so a null id is passed on rather than rejected.
    fun setUserId(userId: String?) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #UserProperties.setUserId $userId" }
        userPropertiesScope.launch {
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, store.setNullableUserId(userId))
        }
    }
}
