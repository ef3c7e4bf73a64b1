/*
 * Tracks in-app purchases reported by a billing client, validates each one with a server and
 * publishes the validated ones to the core dispatcher. The billing listener passes each update to
 * onReceiptsUpdated. That method calls prepareReceipts, which merges the update with receipts
 * stored as unsent and marks their tokens as in flight. It then queries products, validates
 * receipts concurrently and, under the same mutex, records the results in storage. The mutex
 * guards both storage and processingTokens. startTracking and stopTracking only start and stop the
 * billing client.
 */
package games.my.mrgs.internal.payautotracker

import android.content.Context
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGSUsers
import games.my.mrgs.internal.MRGSApplicationImpl
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.bus.data.ValidatedPurchase
import games.my.mrgs.internal.payautotracker.google.GoogleApi
import games.my.mrgs.internal.payautotracker.google.GoogleBillingAdapter
import games.my.mrgs.internal.payautotracker.google.GoogleStorage
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.getDeviceId
import games.my.mrgs.utils.MRGSFileManager
import java.io.File
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Instances come only from create, because the constructor is private.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class InAppPurchaseTracker private constructor(
    private val scope: CoroutineScope,
    private val billingClient: BillingClientAdapter,
    private val storage: Storage,
    private val api: Api,
) {
    /**
     * Serializes the read-and-mark step in prepareReceipts with the completion step of
     * onReceiptsUpdated, since several update coroutines may run at once.
     */
    private val mutex = Mutex()
    /**
     * Purchase tokens currently being validated. prepareReceipts adds them, and the completion
     * block removes every token of its batch whatever the outcome. A receipt that failed
     * validation therefore stays in unsent storage and is picked up again on the next billing
     * update.
     */
    private val processingTokens: MutableSet<String> = mutableSetOf()

    init {
        // Every billing update launches its own coroutine, so updates never block the billing
        // client's callback.
        billingClient.setListener { receipts ->
            onReceiptsUpdated(receipts)
        }
        // Storage preparation runs in the tracker's scope, without blocking construction.
        scope.launch {
            storage.prepare()
        }
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            projectId: String,
            host: MRGSHost,
            platform: MRGSPlatform,
        ): InAppPurchaseTracker? {
            // Any throwable during construction is logged and turned into null, so callers must
            // handle a missing tracker.
            return try {
                when (platform) {
                    MRGSPlatform.ANDROID -> {
                        // SupervisorJob keeps one failing update coroutine from cancelling the
                        // scope or the other update coroutines.
                        val scope = CoroutineScope(
                            SupervisorJob() + Dispatchers.Default + CoroutineName(
                                "MRGSInAppPurchaseTracker",
                            ),
                        )
                        val billingClient = GoogleBillingAdapter(context, scope)
                        val storage = GoogleStorage(
                            File(
                                MRGSFileManager.getWritableAppPath(context),
                                "purchase_autotracker/google",
                            ),
                            MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).toByteArray(),
                        )
                        val api = GoogleApi(
                            projectId = projectId,
                            host = host,
                        )
                        InAppPurchaseTracker(
                            scope = scope,
                            billingClient = billingClient,
                            storage = storage,
                            api = api,
                        )
                    }
                    else -> {
                        MRGSLog.d("MRGSInAppPurchaseTracker is not supported for $platform")
                        null
                    }
                }
            } catch (throwable: Throwable) {
                MRGSLog.error("Couldn't create MRGSInAppPurchaseTracker for $platform, cause: ", throwable)
                null
            }
        }
    }

    /**
     * Runs one validation pass for a billing update and does all of its work in a coroutine.
     */
    private fun onReceiptsUpdated(receiptsFromBilling: List<Receipt>) {
        scope.launch {
            // The result holds new receipts plus earlier unsent ones whose tokens are not already
            // in flight. When it is empty, no token was marked, so the pass can return without
            // cleanup.
            val receiptsToSend = prepareReceipts(receiptsFromBilling)
            if (receiptsToSend.isEmpty()) {
                return@launch
            }
            // supervisorScope keeps a failing async child from cancelling its siblings.
            val purchases = supervisorScope {
                // At most 5 validation requests run at the same time.
                val semaphore = Semaphore(5)
                // If queryProducts throws, the list is empty and nothing is validated. The tokens
                // are still released in the completion block, and the receipts remain stored as
                // unsent.
                val productsWithReceipts =
                    try {
                        billingClient.queryProducts(receiptsToSend)
                    } catch (exception: Exception) {
                        MRGSLog.error(
                            "MRGSInAppPurchaseTracker couldn't validate receipt, cause: #queryProducts thrown exception: ",
                            exception,
                        )
                        emptyList()
                    }
                // App version and installer details are available only from MRGSApplicationImpl;
                // with any other application object, those event fields stay null.
                val appVersionName: String?
                val appVersionBuild: String?
                val installSource: String?
                val application = MRGSApplication.getInstance()
                if (application is MRGSApplicationImpl) {
                    appVersionName = application.applicationVersion
                    appVersionBuild = application.applicationBuild
                    installSource = application.installerAppPackage
                } else {
                    appVersionName = null
                    appVersionBuild = null
                    installSource = null
                }
                // Device and user identifiers are read once per pass and shared by every event in
                // the batch.
                val device = MRGSDevice.getInstance()
                val appsflyerId = DeviceUtils.getAppsFlyerId()
                val deviceId = device.getDeviceId()
                val country = device.getCountry()
                val idfa = DeviceUtils.getAdvertisingId()
                val idfv = DeviceUtils.getVendorId()
                val userId = MRGSUsers.getInstance().currentUserId
                val deferredResults =
                    productsWithReceipts.map { productsWithReceipt ->
                        async {
                            val (receipt, products) = productsWithReceipt
                            // A receipt with no products yields null, so it is not consumed and
                            // stays unsent.
                            if (products.isEmpty()) {
                                MRGSLog.d(
                                    "MRGSInAppPurchaseTracker couldn't validate receipt, cause: Google didn't return products for $receipt",
                                )
                                return@async null
                            }
                            try {
                                // The permit covers building the event and the network call, so at
                                // most five validations are in progress.
                                semaphore.withPermit {
                                    val event =
                                        InAppPurchaseEvent(products, receipt) { builder ->
                                            builder.userId = userId
                                            builder.appsflyerId = appsflyerId
                                            builder.deviceId = deviceId
                                            builder.idfa = idfa
                                            builder.idfv = idfv
                                            builder.localeCountryCode = country
                                            builder.installerSource = installSource
                                            builder.appVersionName = appVersionName
                                            builder.appVersionBuild = appVersionBuild
                                        }
                                    val apiResponse = api.validatePurchase(event)
                                    if (apiResponse.isSuccessful) {
                                        MRGSLog.d("MRGSInAppPurchaseTracker receipt was validated successfully: $receipt")
                                        // requireNotNull throws on a successful response without a
                                        // body, and the catch below turns that into null, so the
                                        // receipt counts as not validated.
                                        receipt.purchaseToken to requireNotNull(apiResponse.serverResponse)
                                    } else {
                                        MRGSLog.d("MRGSInAppPurchaseTracker receipt wasn't validated cause: $receipt, error: ${apiResponse.error}")
                                        null
                                    }
                                }
                            } catch (exception: Exception) {
                                MRGSLog.error(
                                    "MRGSInAppPurchaseTracker receipt wasn't validated cause: $receipt, error: ",
                                    exception,
                                )
                                null
                            }
                        }
                    }

                // Results are keyed by purchase token; if two receipts share a token, toMap keeps
                // the later entry.
                deferredResults.awaitAll().filterNotNull().toMap()
            }
            mutex.withLock {
                val validatedTokens = mutableSetOf<String>()
                val consumedReceipts = mutableListOf<Receipt>()
                for (receipt in receiptsToSend) {
                    val token = receipt.purchaseToken
                    // The token is released whether or not the receipt was validated.
                    processingTokens.remove(token)
                    if (purchases.containsKey(token)) {
                        try {
                            // A validated receipt with a null or empty order id is not dispatched,
                            // yet it is still recorded as validated and removed from unsent
                            // storage.
                            val orderId = receipt.orderId()
                            if (!orderId.isNullOrEmpty()) {
                                val validatedPurchase =
                                    ValidatedPurchase(
                                        paymentSource = billingClient.paymentSource,
                                        orderId = orderId,
                                        purchaseToken = token,
                                        originalServerResponse = requireNotNull(purchases[token]).toString(),
                                    )
                                CoreDispatcher.dispatchValidatedPurchase(validatedPurchase)
                            }
                            // Validated receipts are recorded by receipt.id, which is the key
                            // prepareReceipts checks against.
                            validatedTokens.add(receipt.id)
                            consumedReceipts.add(receipt)
                        } catch (throwable: Throwable) {
                            MRGSLog.error(
                                "MRGSInAppPurchaseTracker couldn't consume receipt cause: $receipt, error: ",
                                throwable,
                            )
                        }
                    }
                }
                // Unlike prepareReceipts, these storage writes run on the scope's Default
                // dispatcher.
                storage.addValidatedReceiptIds(validatedTokens)
                storage.removeUnsentReceipts(consumedReceipts)
            }
        }
    }

    /**
     * Returns the receipts to validate in this pass and marks their tokens as in flight, all under
     * the mutex on the IO dispatcher.
     */
    private suspend fun prepareReceipts(receiptsFromBilling: List<Receipt>): List<Receipt> {
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                val validatedReceiptIds = storage.readValidatedReceiptIds()
                val unsentReceipts = storage.readUnsentReceipts()
                val unsentReceiptsTokens = unsentReceipts.map { it.purchaseToken }.toHashSet()
                val receiptsToWrite = mutableListOf<Receipt>()
                for (receipt in receiptsFromBilling) {
                    // A subscription receipt without an order id is ignored in this update: it is
                    // neither stored nor sent.
                    if (receipt.productType == ProductType.SUBS && receipt.orderId().isNullOrEmpty()) {
                        continue
                    }
                    try {
                        // A receipt is new only if its id was never validated and its token is not
                        // already stored. For example, a receipt with token T that is already in
                        // the unsent list is not written a second time.
                        if (!validatedReceiptIds.contains(receipt.id) &&
                            !unsentReceiptsTokens.contains(receipt.purchaseToken)
                        ) {
                            receiptsToWrite.add(receipt)
                        }
                    } catch (e: Exception) {
                        // A receipt whose check throws is logged and skipped, and the rest of the
                        // update is still processed.
                        MRGSLog.error("MRGSInAppPurchaseTracker#prepareReceipts failed, cause: ", e)
                    }
                }
                if (receiptsToWrite.isNotEmpty()) {
                    // New receipts are stored before validation starts, so they survive a failed
                    // or interrupted pass.
                    storage.writeUnsentReceipts(receiptsToWrite)
                }
                // New receipts come first, then the earlier unsent ones.
                val allUnsentReceipts = receiptsToWrite + unsentReceipts
                // Skip receipts whose tokens are already being validated.
                allUnsentReceipts.filter {
                    // The filter marks tokens as it goes. If two receipts in the list share a
                    // token, only the first passes, and tokens held by another pass are skipped.
                    if (it.purchaseToken !in processingTokens) {
                        processingTokens.add(it.purchaseToken)
                        return@filter true
                    } else {
                        return@filter false
                    }
                }
            }
        }
    }

    /**
     * Updates reach onReceiptsUpdated only through the billing client, so tracking begins here.
     */
    fun startTracking() {
        MRGSLog.d("MRGSInAppPurchaseTracker#startTracking")
        billingClient.start()
    }

    /**
     * Stops the billing client; this does not cancel validation passes already launched in the
     * scope.
     */
    fun stopTracking() {
        MRGSLog.d("MRGSInAppPurchaseTracker#stopTracking")
        billingClient.stop()
    }
}
