/*
 * Reads the device's advertising settings "advertising_id" and "limit_ad_tracking" from
 * Settings.Secure and caches the outcome in @Volatile fields. isAvailable and getInfo each use
 * double-checked locking on the object, so a successful lookup happens once per process and later
 * calls return the cached value. hasId and getId only read the cache, so they report false and
 * null until getInfo has succeeded.
 */
package games.my.mrgs.internal.identifier.advertising

import android.content.Context
import android.provider.Settings

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.identifier.IdClient
import games.my.mrgs.internal.identifier.IdClient.Info

@RestrictTo(RestrictTo.Scope.LIBRARY)
object AmazonAdvertisingIdClient: IdClient {
    // <editor-fold defaultstate="collapsed" desc="Constants & Variables">
    @Volatile
    private var _isAvailable: Boolean? = null

    @Volatile
    private var info: Info? = null
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Open methods">
    override fun isAvailable(context: Context): Boolean {
        return _isAvailable ?: synchronized(this) {
            // Re-checked inside the lock so a thread that waited on another does not repeat the
            // lookup.
            _isAvailable ?: try {
                val resolver = context.contentResolver
                // Both values are discarded and only whether a call throws matters; getString
                // returns null for a missing key, so availability depends on getInt finding
                // "limit_ad_tracking" as an integer.
                Settings.Secure.getString(resolver, "advertising_id")
                Settings.Secure.getInt(resolver, "limit_ad_tracking")
                _isAvailable = true
                true
            } catch (e : Settings.SettingNotFoundException) {
                MRGSLog.warning("AFID is not available, cause: $e")
                _isAvailable = false
                false
            }
        } ?: false
    }

    /**
     * An empty id still counts, because getInfo stores "" when "advertising_id" is missing.
     */
    override fun hasId() = info?.id != null

    override fun getId() = info?.id

    @Throws(Exception::class, Settings.SettingNotFoundException::class)
    override fun getInfo(context: Context): Info {
        MRGSLog.function()
        return info ?: synchronized(this) {
            // A missing "limit_ad_tracking" throws out of getInfo before info is assigned, so
            // nothing is cached and the next call retries; only the value 1 means tracking is
            // limited, so 0 or 2 give false.
            info ?: run {
                val resolver = context.contentResolver
                AmazonInfo(
                    Settings.Secure.getString(resolver, "advertising_id") ?: "",
                    Settings.Secure.getInt(resolver, "limit_ad_tracking") == 1
                ).also { info = it }
            }
        }
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Nested classes">
    private class AmazonInfo(
        private val vendorId: String,
        private val isLimitAdTrackingEnabled: Boolean
    ) : Info {

        override fun getId() = vendorId

        override fun isLimitAdTrackingEnabled() = isLimitAdTrackingEnabled

        override fun toString(): String {
            return "AmazonInfo.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}'
        }
    }
    // </editor-fold>
}
