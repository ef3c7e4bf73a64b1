/*
 * Bridges Didomi consent results to MRGS. On each consent change it stores which of two Google
 * vendor ids are enabled and, when Firebase forwarding is on and the Firebase Analytics class
 * exists, maps them to Firebase consent. When initialization is skipped, it dispatches a matching
 * consent status. For a non-TCF country it grants both consent groups, and for a timeout it
 * replays the vendor set saved by an earlier consent change. enableFirebaseConsentSetting must be
 * called with true before any Firebase call can happen, and every Firebase path logs and returns
 * when no app context is available.
 */
package games.my.mrgs.didomi.internal

import android.util.Log

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGS
import games.my.mrgs.MRGService
import games.my.mrgs.didomi.MRGSDidomi
import games.my.mrgs.didomi.MRGSDidomiListener
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ConsentStatus

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ConsentManager(private val didomi: Didomi) : EventListener(), MRGSDidomiListener {

    /**
     * Starts false, so every Firebase call is skipped until a caller turns it on.
     */
    private var enableFirebaseConsentSetting = false

    override fun consentChanged(event: ConsentChangedEvent) {
        // Only the global enabled vendor set is read, and it is filtered down to the two Google
        // ids, so the stored set holds at most those two.
        didomi.userStatus.vendors.global.enabled.let {
            val vendors = mutableSetOf<String>()
            if (it.contains(GOOGLE_PARTNER_ID)) {
                vendors.add(GOOGLE_PARTNER_ID)
            }
            if (it.contains(GOOGLE_ANALYTICS_VENDOR_ID)) {
                vendors.add(GOOGLE_ANALYTICS_VENDOR_ID)
            }
            // Persisted so that the timeout path in onInitializationSkipped can reuse the last
            // known choice when Didomi cannot deliver one.
            MRGS.setUserDefaultsStrings(KEY_DIDOMI_ENABLED_VENDORS, vendors)
            setFirebaseConsent(it)
        }
    }

    override fun onInitializationSkipped(reason: MRGSDidomi.InitializationSkipReason) {
        val status = when (reason) {
            MRGSDidomi.InitializationSkipReason.TIMEOUT -> ConsentStatus.TIMEOUT
            MRGSDidomi.InitializationSkipReason.NOT_TCF_COUNTRY -> ConsentStatus.NOT_TCF_COUNTRY
        }
        CoreDispatcher.dispatchConsentStatus(status)
        // The consent status is dispatched before this check, so it goes out even when the
        // Firebase part is skipped.
        if (!enableFirebaseConsentSetting || !isFirebaseAnalyticsLibAvailable()) {
            return
        }
        val context = MRGService.getAppContext() ?: run {
            Log.e(TAG, "Couldn't call FirebaseAnalytics, cause: context is null.")
            return
        }
        // Analytics collection is switched on before consent is applied in both skip cases.
        enableFirebaseAnalyticsCollections()
        when (reason) {
            MRGSDidomi.InitializationSkipReason.NOT_TCF_COUNTRY -> {
                setFirebaseAnalyticsConsent(context, true, true)
            }
            MRGSDidomi.InitializationSkipReason.TIMEOUT -> {
                // With no earlier consent change the default is an empty set, so both analytics
                // and ads consent resolve to denied.
                val vendors = MRGS.getUserDefaultsStrings(KEY_DIDOMI_ENABLED_VENDORS, emptySet())!!
                setFirebaseConsent(vendors)
            }
        }
    }

    /**
     * Reports the finished status and enables collection; the consent values themselves come from
     * consentChanged.
     */
    override fun onReceiveConsentStatus() {
        CoreDispatcher.dispatchConsentStatus(ConsentStatus.FINISHED)
        enableFirebaseAnalyticsCollections()
    }

    private fun enableFirebaseAnalyticsCollections() {
        if (enableFirebaseConsentSetting && isFirebaseAnalyticsLibAvailable()) {
            val context = MRGService.getAppContext() ?: run {
                Log.e(TAG, "Couldn't set FirebaseAnalyticsCollectionEnabled, cause: context is null.")
                return
            }
            setFirebaseAnalyticsCollectionEnabled(context, true)
        }
    }

    private fun setFirebaseConsent(vendors: Set<String>) {
        if (enableFirebaseConsentSetting && isFirebaseAnalyticsLibAvailable()) {
            val context = MRGService.getAppContext() ?: run {
                Log.e(TAG, "Couldn't set FirebaseAnalytics consent, cause: context is null.")
                return
            }
            // The analytics flag follows the analytics vendor id and the ads flag follows the
            // partner id; for example, the set {"google"} gives analytics denied and ads granted.
            setFirebaseAnalyticsConsent(
                context,
                vendors.contains(GOOGLE_ANALYTICS_VENDOR_ID),
                vendors.contains(GOOGLE_PARTNER_ID)
            )
        }
    }

    /**
     * The flag is stored even when Firebase is missing; every Firebase path rechecks availability,
     * so it simply stays inert.
     */
    fun enableFirebaseConsentSetting(enableFirebaseConsentSetting: Boolean) {
        this.enableFirebaseConsentSetting = enableFirebaseConsentSetting
        if (enableFirebaseConsentSetting && !isFirebaseAnalyticsLibAvailable()) {
            Log.w(
                TAG, "enableFirebaseConsentSetting is ignored, cause: " +
                        "Couldn't find FirebaseAnalytics in the project."
            )
        }
    }

    private companion object {

        const val TAG = "MRGSDidomi"

        // Didomi vendor ids that drive the Firebase consent types
        const val GOOGLE_PARTNER_ID = "google"
        const val GOOGLE_ANALYTICS_VENDOR_ID = "c:googleana-4TXnJigR"

        /**
         * User-defaults key under which the filtered vendor set is saved.
         */
        const val KEY_DIDOMI_ENABLED_VENDORS = "didomi.enabled_vendors"
    }
}
