/*
 * Connects the SDK's internal event streams to the AppsFlyer library. initialize first pushes
 * device and user identifiers to AppsFlyer. It then launches coroutines that collect user changes,
 * consent changes, Firebase push tokens and validated purchases. A validated purchase goes either
 * to AppsFlyer's own server validation or out as af_purchase, af_subscribe or af_start_trial
 * events, depending on remote config and the payment source. All collectors share one scope whose
 * SupervisorJob keeps a failing child from cancelling its siblings.
 */
package games.my.mrgs.analytics.internal

import android.content.Context
import androidx.annotation.RestrictTo
import com.appsflyer.AFPurchaseDetails
import com.appsflyer.AFPurchaseType
import com.appsflyer.AppsFlyerInAppPurchaseValidationCallback
import com.appsflyer.AppsFlyerLib
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSUsers
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.analytics.MRGSAppsFlyerParams
import games.my.mrgs.internal.MRGSUsersImpl
import games.my.mrgs.internal.bus.CoreDelegates
import games.my.mrgs.internal.bus.data.ConsentStatus
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.config.MRGSRemoteConfig
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.utils.optional.Consumer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@RestrictTo(RestrictTo.Scope.LIBRARY)
class AppsFlyerKt : CoroutineScope {

    /**
     * Called on Dispatchers.Default from the consent collector; statuses emitted while this is
     * null are dropped, not replayed later.
     */
    var onConsentCollectionChangedListener: Consumer<ConsentStatus>? = null

    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Default + CoroutineName("MRGSAppsFlyer")

    internal fun onNewValidatedPurchaseReceived(purchase: ValidatedPurchase) {
        MRGSLog.d("MRGSAppsFlyer#onNewValidatedPurchaseReceived: $purchase")
        // A null latest config counts as disabled, so purchases then always take the event route;
        // with the flag on, a non-Google payment source still falls through to sendPurchaseEvent.
        if (MRGSRemoteConfig.getInstance().latestConfig?.isAfValidateAndLogInAppPurchaseEnabled == true &&
            purchase.paymentSource == PaymentSource.GOOGLE
        ) {
            validateAndLogInAppPurchase(purchase)
        } else {
            sendPurchaseEvent(purchase)
        }
    }

    internal fun onUserChanged() {
        // Without a current user id nothing is sent.
        val currentUserId = MRGSUsers.getInstance().currentUserId ?: return
        MRGSAnalytics.getInstance().sendEvent(
            "mrgs_user_login",
            mapOf("mrgs_user_id" to currentUserId)
        )
    }

    private fun sendPurchaseEvent(purchase: ValidatedPurchase) {
        val orderId = purchase.orderId
        val mrgsAnalytics = MRGSAnalytics.getInstance()
        // Products are reported independently, one event each; products not marked
        // isFirstClientValidation are skipped, so repeated validations of the same purchase
        // produce no duplicate events.
        for (p in purchase.products) {
            if (p.isFirstClientValidation) {
                // The currency is set on the shared AppsFlyer instance before each event, so with
                // mixed currencies the last reported product's currency stays set.
                AppsFlyerLib.getInstance().setCurrencyCode(p.currency)
                // Revenue is zeroed for test or trial products: a 4.99 trial subscription reports
                // af_revenue 0.0, while a paid 4.99 one reports 4.99.
                val payload: MutableMap<String, Any?> = mutableMapOf(
                    "af_order_id" to orderId,
                    "af_revenue" to if (!p.isTestPurchase && !p.isTrialPeriod) p.price else 0.0,
                    "af_currency" to p.currency
                )
                // Subscriptions are split into trial start and paid subscribe events, both tagged
                // with the payment source; everything else becomes af_purchase with content id and
                // quantity.
                if (p.isSubscription) {
                    payload["af_subscription_id"] = p.productId
                    if (p.isTrialPeriod) {
                        payload["trial_method"] = purchase.paymentSource.source
                        payload["trial_method_identifier"] = orderId
                        mrgsAnalytics.sendEvent("af_start_trial", payload)
                    } else {
                        payload["subscription_method"] = purchase.paymentSource.source
                        payload["new_subscription"] = p.isNewSubscription
                        mrgsAnalytics.sendEvent("af_subscribe", payload)
                    }
                } else {
                    payload["af_content_id"] = p.productId
                    payload["af_quantity"] = p.quantity
                    mrgsAnalytics.sendEvent("af_purchase", payload)
                }
            }
        }
    }

    internal fun updateAdditionalParams() {
        // The map is built inside the device-id callback. Each identifier is added only when its
        // source is available and yields a non-null id, so missing ids are left out as keys rather
        // than stored as nulls.
        DeviceUtils.getDeviceIdAsync { deviceId ->
            val additionalData: MutableMap<String, Any> = mutableMapOf()
            if (deviceId != null) additionalData["mrgs_device_id"] = deviceId
            MRGSUsers.getInstance().currentUserId?.let {
                additionalData["mrgs_user_id"] = it
            }
            if (DeviceUtils.isGaidAvailable())
                DeviceUtils.getGaidInfo()?.id?.let { additionalData["advertising_id"] = it }
            if (DeviceUtils.isAsidAvailable())
                DeviceUtils.getAsidInfo()?.id?.let { additionalData["appset_id"] = it }
            if (DeviceUtils.isOaidAvailable())
                DeviceUtils.getOaidInfo()?.id?.let { additionalData["oaid"] = it }
            if (DeviceUtils.isOdidAvailable())
                DeviceUtils.getOdidInfo()?.id?.let { additionalData["odid"] = it }
            if (DeviceUtils.isAfidAvailable())
                DeviceUtils.getAfidInfo()?.id?.let { additionalData["amazon_advertising_id"] = it }

            AppsFlyerLib.getInstance().setAdditionalData(additionalData)
        }
    }

    private fun validateAndLogInAppPurchase(purchase: ValidatedPurchase) {
        // Only the first product is validated, so the whole purchase maps to a single
        // AFPurchaseDetails.
        val product = purchase.products.firstOrNull()
        if (product == null) {
            MRGSLog.d("MRGSAppsFlyer#validateAndLogInAppPurchase: products are empty, skip.")
            return
        }
        // Skips purchases that were already validated, matching the repeat guard in
        // sendPurchaseEvent.
        if (!product.isFirstClientValidation) {
            MRGSLog.d("MRGSAppsFlyer#validateAndLogInAppPurchase: already validated, skip.")
            return
        }
        val productId = product.productId
        val token = purchase.purchaseToken
        val type =
            if (product.isSubscription) AFPurchaseType.SUBSCRIPTION
            else AFPurchaseType.ONE_TIME_PURCHASE
        val details = AFPurchaseDetails(type, token, productId)
        validateAndLogInAppPurchase(details)
    }

    fun initialize(context: Context, appsFlyerParams: MRGSAppsFlyerParams) {
        // Runs before the collectors start, so identifiers reach AppsFlyer even if no user change
        // is ever emitted.
        updateAdditionalParams()
        launch(Dispatchers.Default) {
            (MRGSUsers.getInstance() as MRGSUsersImpl).onUserChangedEvent.filterNotNull().collect {
                onUserChanged()
                updateAdditionalParams()
            }
        }
        launch(Dispatchers.Default) {
            CoreDelegates.onConsentChanged.collect {
                onConsentCollectionChangedListener?.accept(it)
            }
        }
        // The push-token collector is started only when uninstall measurement is enabled; each new
        // token is passed to AppsFlyer with the initialize context.
        if (appsFlyerParams.isUninstallMeasurementEnabled) {
            launch(Dispatchers.Default) {
                CoreDelegates.onFirebasePushTokenChanged.collect {
                    MRGSLog.d("MRGSAppsFlyer#updateServerUninstallToken: $it")
                    AppsFlyerLib.getInstance().updateServerUninstallToken(context, it)
                }
            }
        }
        if (appsFlyerParams.isForwardPaymentsEnabled) {
            // Records in the integration diagnostics that payment forwarding is on.
            MRGSIntegrationCheck.getDiagnosticInfo(AnalyticsDiagnostic::class.java).forwardPaymentsEnabled()
            launch(Dispatchers.Default) {
                // Only purchases flagged shouldSendToAppsflyer reach the routing in
                // onNewValidatedPurchaseReceived.
                CoreDelegates.onPurchaseValidated
                    .filter { p -> p.shouldSendToAppsflyer }
                    .collect { onNewValidatedPurchaseReceived(it) }
            }
        }
    }

    /**
     * Public entry point, also reached from the private overload with no extras and no callback.
     */
    fun validateAndLogInAppPurchase(
        details: AFPurchaseDetails,
        extraInfo: Map<String, String>? = null,
        callback: AppsFlyerInAppPurchaseValidationCallback? = null
    ) {
        MRGSLog.d("MRGSAppsFlyer#validateAndLogInAppPurchase: details - $details, extras - $extraInfo, callback: $callback")
        // The extras are assembled only after the OpenUDID lookup returns. "sender" is always set
        // to "client", overwriting any caller value. A null device id and an empty user id are
        // left out.
        MRGSDevice.getInstance().getOpenUDID { deviceId ->
            val extra = (extraInfo?.toMutableMap() ?: mutableMapOf())
                .apply {
                    this["sender"] = "client"
                    if (deviceId != null) this["mrgs_device_id"] = deviceId
                    MRGSUsers.getInstance().currentUserId
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { this["mrgs_user_id"] = it }
                }

            // Forwards the validation result to the caller's callback, if any.
            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(
                details,
                extra,
                object : AppsFlyerInAppPurchaseValidationCallback {
                    override fun onInAppPurchaseValidationFinished(result: Map<String, Any?>) {
                        callback?.onInAppPurchaseValidationFinished(result)
                    }

                    override fun onInAppPurchaseValidationError(error: Map<String, Any?>) {
                        callback?.onInAppPurchaseValidationError(error)
                    }
                }
            )
        }
    }
}
