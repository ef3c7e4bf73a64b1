/*
 * Bridges the MRGS billing layer to the com.gaa.sdk purchase client: it opens the store connection
 * lazily, loads product details, launches purchases and reports every outcome to one optional
 * delegate on the UI thread. Work requested before the client is ready is parked in pendingActions
 * and replayed once setup reports back. A purchase returned by the store goes through
 * proceedPurchase, processPurchase and sendReceipt to the MRGS server; the validation answer is
 * handled in requestSuccess or requestFail, and success re-queries the store and then consumes or
 * acknowledges before notifying. Restore feeds all owned purchases through the same pipeline and
 * reports completion when the success and failure notifications have drained its queue.
 */
package games.my.mrgs.billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import com.gaa.sdk.auth.GaaSignInClient
import com.gaa.sdk.iap.AcknowledgeParams
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGSUsers
import games.my.mrgs.MRGService
import games.my.mrgs.billing.MRGSBilling.MRGSBillingAvailableCallback
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult
import games.my.mrgs.billing.internal.BillingDiagnostic
import games.my.mrgs.billing.internal.Collector
import games.my.mrgs.billing.internal.MRGSPayLog
import games.my.mrgs.billing.internal.GaaBillingProduct
import games.my.mrgs.billing.internal.PayloadStorage
import games.my.mrgs.billing.internal.PurchaseQueries
import games.my.mrgs.billing.internal.ValidatedTransaction
import games.my.mrgs.billing.internal.TransactionStorage
import games.my.mrgs.billing.internal.ValidationResultV2
import games.my.mrgs.billing.internal.utils.BillingUtils
import games.my.mrgs.internal.MRGSRequest
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.utils.MRGSJson
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.Optional
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.text.Charsets

@RestrictTo(RestrictTo.Scope.LIBRARY)
class OneStoreBilling
    : MRGSBilling(),
    StringFormat,
    ConnectionStarter,
    PurchasesUpdatedListener,
    BillingEventListener,
    OnPurchaseValidationListener,
    PurchaseClientStateListener {

    // Single background thread used only to call startConnection, so the connection attempt never
    // runs on the caller's thread.
    private val executor: ExecutorService
    // Actions waiting for a ready client; flushPendingActions replays them after every setup
    // result.
    private val pendingActions: ConcurrentLinkedQueue<Runnable>
    // Purchases of the restore in progress; each success or failure notification polls one entry,
    // and the restore completes when it is empty.
    private val pendingPurchases: ConcurrentLinkedQueue<PurchaseData>

    // Ready only when onSetupFinished reported success and the client itself also reports ready;
    // either alone is not enough.
    private val isBillingReady: Boolean
        get() {
            MRGSLog.d("isBillingAvailable: ${connected && purchaseClient.isReady()}")
            return connected && purchaseClient.isReady()
        }

    // Product cache filled by addProduct from product-detail responses; purchases whose SKU is
    // absent here are rejected or reported as errors, so products must be loaded before buying or
    // restoring.
    private val productsBySku: ConcurrentHashMap<String, GaaBillingProduct>
    private val signInClient: GaaSignInClient
    // Developer payloads stored by SKU when a purchase is launched and read back when the store
    // returns that purchase.
    private val payloadStorage: PayloadStorage
    // Cache of server-validated transactions, looked up by order id and user; it reads the current
    // server time through the supplied getter.
    private val transactionStorage: TransactionStorage
    // SKUs whose receipt is with the server; sendReceipt skips a SKU already listed, and the
    // validation callbacks remove it again. Synchronized because background threads and callbacks
    // both touch it.
    private val processingSkus: MutableList<String>

    private var delegate: Optional<MRGSBillingDelegate>
    // The last request handed to startPurchaseFlow; cancel and error paths use it to name the
    // product when the store gives no purchase data.
    private var currentPurchaseRequest: Optional<MRGSBankPurchaseRequest>
    // Sent as marketCode inside every receipt; stays empty until queryStoreInfo gets an answer.
    private var storeCode: String
    private val purchaseClient: PurchaseClient

    @Volatile
    private var connected: Boolean = false

    // Set while startConnection is pending, so repeated calls do not start a second connection.
    @Volatile
    private var connecting: Boolean = false

    // True from the update-or-install branch of setup until the update flow calls back;
    // connectToService refuses to connect in between.
    @Volatile
    private var updatingService: Boolean = false

    // Guards against overlapping restores; cleared when a restore completes or its store query
    // fails.
    @Volatile
    private var restoring: Boolean = false

    // When set, each successful product response starts a restore.
    private var autoRestore: Boolean = false

    init {
        this.executor = Executors.newSingleThreadExecutor()
        this.pendingActions = ConcurrentLinkedQueue()
        this.pendingPurchases = ConcurrentLinkedQueue()
        this.productsBySku = ConcurrentHashMap()
        this.payloadStorage = PayloadStorage()
        // Passes the getter as a reference, so the storage reads the server time when it needs it,
        // not once at construction.
        this.transactionStorage = TransactionStorage(::currentServerTime)
        this.processingSkus = Collections.synchronizedList(ArrayList<String>())
        this.delegate = Optional.empty()
        this.currentPurchaseRequest = Optional.empty()
        this.storeCode = ""
        MRGSLog.d("OneStoreBilling init")
        val context = MRGService.getAppContext()
        // This object is the purchases listener, so results of launchPurchaseFlow arrive in
        // onPurchasesUpdated.
        purchaseClient = PurchaseClient.newBuilder(context).setListener(this).build()
        signInClient = GaaSignInClient.getClient(context)
    }

    private val currentServerTime: Long get() = MRGService.getInstance().getServerTime().toLong()

    // Does nothing while connected, connecting or updating; otherwise marks connecting and starts
    // the client, whose answer comes to onSetupFinished.
    private fun connectToService() {
        MRGSLog.d("OneStoreBilling connectToService: connected=$connected connecting=$connecting updatingService=$updatingService")
        if (connected || connecting || updatingService) {
            return
        }
        connecting = true
        MRGSLog.d("OneStoreBilling startConnection")
        val localPurchaseClient = purchaseClient
        executor.execute { localPurchaseClient.startConnection(this) }
    }

    // Store code arrives asynchronously; receipts sent before it arrives carry the empty initial
    // value.
    private fun queryStoreInfo() {
        purchaseClient.getStoreInfoAsync { iapResult, code ->
            if (iapResult.isSuccess) {
                MRGSLog.d("OneStoreBilling store code: $code")
                storeCode = code!!
            } else {
                MRGSLog.d("OneStoreBilling can't get store code, responseCode: ${iapResult.responseCode}, ${iapResult.message}")
            }
        }
    }

    // Flags are updated from the result before branching, so isBillingReady already reflects this
    // outcome when queued actions are replayed at the end.
    override fun onSetupFinished(iapResult: IapResult) {
        connecting = false
        connected = iapResult.isSuccess
        val responseCode = iapResult.responseCode
        val localSignInClient = signInClient
        // 10: user has to sign in to the store, 11: store services need an update or install
        when (responseCode) {
            0 -> {
                MRGSLog.d("OneStoreBilling onBillingSetupFinished")
                // Only this branch fetches the store code directly; the sign-in branch fetches it
                // after a successful sign-in.
                queryStoreInfo()
            }

            10 -> {
                MRGSLog.d("OneStoreBilling start user sign in.")
                val currentActivity = MRGService.getInstance().getCurrentActivity()
                if (currentActivity != null) {
                    // The sign-in flow needs an Activity and runs on the UI thread; if no activity
                    // is current, nothing retries it.
                    MRGSThreadUtil.runOnUiThread(Runnable { launchSignInFlow(localSignInClient, currentActivity) })
                } else {
                    MRGSLog.d("Current activity is null can't launch sign in flow!")
                }
            }

            11 -> {
                // Set before scheduling so connectToService stays blocked until launchUpdateFlow's
                // callback clears it.
                updatingService = true
                scheduleUpdateFlow()
            }

            else -> {
                MRGSLog.d("OneStoreBilling can not connect to billing service, responseCode: ${iapResult.responseCode}, message: ${iapResult.message}")
            }
        }
        // Runs for every setup result, not only success, so each queued action executes once
        // whatever the outcome.
        flushPendingActions()
    }

    // Starts from a result with an empty SKU and fills SKU, product and payload from
    // currentPurchaseRequest when one exists; cancellation does not advance a running restore.
    private fun notifyPurchaseCanceled() {
        MRGSLog.function()
        val error: MRGSError = MRGSBillingError.MRGSBillingError(0, "User canceled purchase")
        val purchaseResult = BankPurchaseResult("", BillingProduct(""), error, null)
        if (currentPurchaseRequest.isPresent()) {
            val productSku = currentPurchaseRequest.get().getProductId()
            purchaseResult.productIdentifier = productSku
            val productInfo = getProductInfo(productSku)
            purchaseResult.purchaseItem = productInfo ?: BillingProduct(productSku)
            purchaseResult.developerPayload = currentPurchaseRequest.get().getDeveloperPayload().get()
        } else {
            MRGSLog.d("User canceled purchase, but currentPurchaseRequest not present")
        }
        postCancelledPurchase(purchaseResult)
    }

    override fun onStart() {
        MRGSLog.function()
        connectToService()
    }

    override fun getBillingName(): String {
        return "onestore"
    }

    override fun autoRestoreTransactions(enable: Boolean) {
        MRGSLog.d("OneStoreBilling autoRestoreTransactions is ${if (enable) "enabled" else "disabled"}")
        autoRestore = enable
    }

    // Answers from cached state only; the context is not used.
    override fun isBillingAvailable(context: Context?): Boolean {
        return isBillingReady
    }

    // Answers synchronously with the current readiness; a null callback is ignored.
    override fun isBillingAvailable(context: Context, availableCallback: MRGSBillingAvailableCallback?) {
        if (availableCallback != null) {
            availableCallback.onAvailable(isBillingReady)
        }
    }

    override fun setDelegate(delegate: MRGSBillingDelegate?) {
        MRGSLog.function()
        this.delegate = Optional.ofNullable(delegate)
    }

    override fun startConnection() {
        connectToService()
    }

    override fun redeemPromoCode(tag: String?) {
        MRGSLog.function()
        MRGSLog.d("OneStoreBilling Not supported")
    }

    override fun openSubscriptionManager(activity: Activity) {
        MRGSLog.function()
        purchaseClient.launchManageSubscription(activity, null)
    }

    override fun getProductInfo(productSku: String?): GaaBillingProduct? {
        return findProductInfo(productSku).orElse(null)
    }

    override fun requestProductsInfo(productsRequest: MRGSBankProductsRequest?) {
        MRGSLog.function()
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java).loadProducts()
        // An empty request is answered at once with error code 3 without contacting the store;
        // other requests wait for a ready client.
        if (productsRequest!!.isEmpty()) {
            val errorResponse = BankProductsResponse.newInstance(
                MRGSBillingError.MRGSBillingError(
                    3,
                    "productsRequest with empty products"
                )
            )
            postProductsResponse(errorResponse)
            return
        }
        runWhenReady(Runnable { loadProductDetails(productsRequest) })
    }

    private fun launchSignInFlow(signInClient: GaaSignInClient, activity: Activity) {
        signInClient.launchSignInFlow(activity) { signInResult ->
            if (signInResult.isSuccessful) {
                queryStoreInfo()
            } else {
                MRGSLog.d("OneStoreBilling user not logged in in ONEstore!")
            }
        }
    }

    override fun buyItem(productSku: String?) {
        // Buying without a payload passes an empty string.
        buyItem(productSku, "")
    }

    override fun buyItem(productSku: String?, developerPayload: String?) {
        MRGSLog.function()
        // A null SKU is reported through the failed-purchase path with no product attached.
        if (productSku == null) {
            val error: MRGSError = MRGSBillingError.MRGSBillingError(3, "Sku can not be null")
            notifyPurchaseError(error, null)
            return
        }
        buyItem(MRGSBankPurchaseRequest(productSku, developerPayload))
    }

    override fun buyItem(purchaseRequest: MRGSBankPurchaseRequest?) {
        if (purchaseRequest == null) {
            val error: MRGSError =
                MRGSBillingError.MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null")
            notifyPurchaseError(error, null)
            return
        }
        startPurchaseFlow(purchaseRequest)
    }

    override fun getLoadedProducts(): List<MRGSBillingProduct> {
        MRGSLog.function()
        // Returns a copy, so callers do not see later cache updates.
        return ArrayList(productsBySku.values)
    }

    // Unlike runWhenReady callers, a restore is dropped rather than queued when the client is not
    // ready, and it needs a non-empty product cache because processPurchase rejects unknown SKUs.
    override fun restoreTransaction() {
        MRGSLog.function()
        MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic::class.java).restoreTransactions()
        if (!isBillingReady) {
            MRGSLog.d("OneStoreBilling is not available!")
            return
        }
        if (productsBySku.isEmpty()) {
            MRGSLog.d("restoreTransaction called but products list is empty")
            return
        }
        if (restoring) {
            MRGSLog.d("restoreTransaction is already running")
            return
        }
        restoring = true
        runWhenReady(Runnable { restorePurchasesOnBackground() })
    }

    // Ready client: post the action to the UI thread now. Otherwise queue it and trigger a
    // connection; onSetupFinished replays the queue.
    private fun runWhenReady(action: Runnable) {
        if (isBillingReady) {
            MRGSThreadUtil.runOnUiThread(action)
            return
        }
        pendingActions.add(action)
        connectToService()
    }

    private fun restorePurchasesOnBackground() {
        MRGSThreadUtil.invokeInBackground { this.queryPurchasesForRestore() }
    }

    // Clears leftovers from an earlier restore, then asks the store for purchases of every type;
    // each purchase found is queued and sent through proceedPurchase.
    private fun queryPurchasesForRestore() {
        pendingPurchases.clear()
        PurchaseQueries.queryPurchases(purchaseClient, "all") { iapResult, purchases ->
            if (iapResult.isFailure) {
                // A failed query ends the restore without calling onTransactionsRestoreCompleted.
                restoring = false
                MRGSLog.d("OneStoreBilling restoreTransaction error, cause: ${iapResult.message}")
            } else if (purchases.isEmpty()) {
                MRGSLog.d("restoreTransaction list is empty")
                restoring = false
                notifyRestoreCompleted()
            } else {
                pendingPurchases.addAll(purchases)
                for (purchase in pendingPurchases) {
                    proceedPurchase(purchase)
                }
            }
        }
    }

    // Success hands purchases to background processing; response code 1 is handled as a user
    // cancel; code 10 replaces the store message with the sign-in hint; all other failures report
    // one error per returned purchase or one for the current request.
    override fun onPurchasesUpdated(iapResult: IapResult, purchases: List<PurchaseData>?) {
        if (iapResult.isSuccess) {
            BillingMetrics.logPurchasedEvent()
            if (purchases != null) {
                processPurchases(purchases)
            }
            return
        }
        if (iapResult.responseCode == 1) {
            BillingMetrics.logCanceledEvent()
            notifyPurchaseCanceled()
        } else {
            BillingMetrics.logFailedEvent()
            var failMessage = iapResult.getMessage()
            if (iapResult.responseCode == 10) {
                failMessage = NOT_LOGGED_IN_MESSAGE
            }
            processPurchaseError(Optional.ofNullable(purchases), iapResult.responseCode, failMessage)
        }
    }

    // Runs after the server accepted a receipt. Product type "subs" is queried as "subscription"
    // and any other type as "inapp"; the first purchase with the product's SKU is consumed when
    // the type is "cons" and acknowledged otherwise.
    private fun queryPurchases(product: GaaBillingProduct, result: ValidationResultV2) {
        val type = if (product.type == "subs") {
            "subscription"
        } else {
            "inapp"
        }
        purchaseClient.queryPurchasesAsync(type) { iapResult, purchases ->
            if (iapResult.isFailure) {
                val responseCode = iapResult.responseCode
                val error: MRGSError = MRGSBillingError.OneStoreError(
                    responseCode,
                    "OneStoreBilling#consumePurchase failed, cause: storeCode - $responseCode message - ${iapResult.message}"
                )
                notifyPurchaseError(error, product)
                return@queryPurchasesAsync
            }
            val purchase = purchases!!.firstOrNull { it.productId == product.sku }
            if (purchase == null) {
                val error: MRGSError = MRGSBillingError.MRGSBillingError(
                    1,
                    "OneStoreBilling#consumePurchase failed, cause: couldn't find purchase for: ${product.sku}"
                )
                notifyPurchaseError(error, product)
                return@queryPurchasesAsync
            }
            if (product.type == "cons") {
                consumePurchase(product, purchase, result)
            } else {
                acknowledgePurchase(product, purchase, result)
            }
        }
    }

    // Clearing both flags lets the next runWhenReady or startConnection reconnect.
    override fun onServiceDisconnected() {
        MRGSLog.d("OneStoreBilling onBillingServiceDisconnected")
        connecting = false
        connected = false
    }

    // Copies the list before handing it to a background thread.
    private fun processPurchases(purchases: List<PurchaseData>) {
        MRGSLog.function()
        val purchaseList = LinkedList(purchases)
        MRGSThreadUtil.invokeInBackground {
            for (purchase in purchaseList) {
                proceedPurchase(purchase)
            }
        }
    }

    // Only purchase state 0 goes on to validation; any other state becomes a failed purchase
    // carrying the cached product or a bare one with the purchase's SKU.
    private fun proceedPurchase(purchaseData: PurchaseData) {
        MRGSLog.function()
        if (purchaseData.getPurchaseState() == 0) {
            processPurchase(purchaseData)
            return
        }
        val error: MRGSError =
            MRGSBillingError.OneStoreError(0, "proceedPurchase state: ${purchaseData.getPurchaseState()}")
        val productInfo = getProductInfo(purchaseData.getProductId())
        val product: BillingProduct = productInfo ?: BillingProduct(purchaseData.getProductId())
        notifyPurchaseError(error, product)
    }

    // A cached validation for this order and the current user is delivered directly, skipping the
    // server; otherwise the receipt is sent. If the SKU is missing from the cache, the error
    // carries no product because the same lookup just failed.
    private fun processPurchase(purchaseData: PurchaseData) {
        MRGSLog.function()
        val productId = purchaseData.getProductId()
        val productInfo = findProductInfo(productId)
        if (!productInfo.isPresent()) {
            val error: MRGSError =
                MRGSBillingError.MRGSBillingError(3, "OneStoreBilling purchaseComplete failed, cause. Couldn't find product in cache.")
            notifyPurchaseError(error, getProductInfo(productId))
            return
        }
        val product = productInfo.get()
        val productPrice = product.getProductInfoText()
        val payload = payloadStorage.getPayload(productId).orElse("")
        val purchaseInfo = purchaseData.getOriginalJson()
        val dataSignature = purchaseData.getSignature()
        logPurchaseInfo(productPrice, purchaseInfo, dataSignature, payload)
        val orderId = purchaseData.getOrderId()
        val currentUserId = MRGSUsers.getInstance().getCurrentUserId()
        val cached = transactionStorage.findTransaction(orderId, currentUserId)
        if (cached != null) {
            val validationResult = ValidationResultV2(cached)
            dispatchSuccessfulPurchase(buildPurchaseResult(product, purchaseData, validationResult))
            return
        }
        sendReceipt(purchaseData, product, payload)
    }

    // For an unknown SKU the whole processing list is cleared, not just one entry; a known SKU is
    // removed and the purchase is re-queried from the store before it is finished.
    override fun requestSuccess(result: ValidationResultV2, originalParams: MRGSMap) {
        MRGSLog.d("OneStoreBilling requestSuccess answer: ${result.message}")
        val productId = result.productId
        val productInfo = findProductInfo(productId).orElse(null)
        if (productInfo == null) {
            val error: MRGSError =
                MRGSBillingError.MRGSBillingError(3, "Unknown sku: $productId")
            processingSkus.clear()
            notifyPurchaseError(error, BillingProduct(productId))
            return
        }
        processingSkus.remove(productId)
        completeValidatedPurchase(productInfo, result)
    }

    // When the server gives no product id, the SKU of the current purchase request is used
    // instead; the processing list is then trimmed or cleared as in requestSuccess.
    override fun requestFail(errorCode: Int, error: String?, productId: String?, originalParams: MRGSMap?) {
        val localUnique = productId ?: currentPurchaseRequest.get().getProductId()
        val maybeProduct = findProductInfo(localUnique)
        if (maybeProduct.isPresent()) {
            processingSkus.remove(maybeProduct.get().sku)
        } else {
            processingSkus.clear()
        }
        val product = if (maybeProduct.isPresent()) {
            maybeProduct.get()
        } else {
            null
        }
        val mrgsError: MRGSError = MRGSBillingError.MRGSBillingError(errorCode, error)
        notifyPurchaseError(mrgsError, product)
    }

    // Runs after each success or failure notification but acts only during a restore, removing one
    // queued entry regardless of which purchase reported. Example: a restore of 3 purchases
    // completes on the third notification, which empties the queue, clears restoring and posts the
    // completion callback.
    @MainThread
    private fun onPurchaseQueueDrained() {
        if (restoring) {
            pendingPurchases.poll()
            if (pendingPurchases.isEmpty()) {
                restoring = false
                notifyRestoreCompleted()
            }
        }
    }

    private fun completeValidatedPurchase(product: GaaBillingProduct, validationResult: ValidationResultV2) {
        MRGSThreadUtil.invokeInBackground { queryPurchases(product, validationResult) }
    }

    // The validated transaction is cached only on this non-consumable path, so only these
    // purchases can skip the server later. An already acknowledged purchase is cached and reported
    // without calling the store again.
    private fun acknowledgePurchase(product: GaaBillingProduct, purchaseData: PurchaseData, validationResult: ValidationResultV2) {
        val orderId = purchaseData.getOrderId()
        val currentOrderId = orderId ?: ""
        val uid = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("")
        val validationJson = validationResult.originalJson
        val transaction = ValidatedTransaction(currentOrderId, uid!!, validationJson)
        if (purchaseData.isAcknowledged()) {
            transactionStorage.saveTransaction(transaction)
            dispatchSuccessfulPurchase(buildPurchaseResult(product, purchaseData, validationResult))
            return
        }
        val params = AcknowledgeParams.newBuilder().setPurchaseData(purchaseData).build()
        purchaseClient.acknowledgeAsync(params) { iapResult, _ ->
            if (iapResult.isSuccess) {
                transactionStorage.saveTransaction(transaction)
                dispatchSuccessfulPurchase(buildPurchaseResult(product, purchaseData, validationResult))
            } else {
                val error: MRGSError = MRGSBillingError.OneStoreError(iapResult.responseCode, iapResult.message)
                notifyPurchaseError(error, product)
            }
        }
    }

    // A consumed purchase is not written to transactionStorage, so each consumable always goes
    // through server validation.
    private fun consumePurchase(product: GaaBillingProduct, purchaseData: PurchaseData, result: ValidationResultV2) {
        val params = ConsumeParams.newBuilder().setPurchaseData(purchaseData).build()
        purchaseClient.consumeAsync(params) { iapResult, _ ->
            if (iapResult.isSuccess) {
                dispatchSuccessfulPurchase(buildPurchaseResult(product, purchaseData, result))
            } else {
                val error: MRGSError = MRGSBillingError.OneStoreError(iapResult.responseCode, iapResult.message)
                notifyPurchaseError(error, product)
            }
        }
    }

    // Builds the transaction from the store's purchase data, then lets the server validation
    // result, when given, merge its data into it.
    private fun buildPurchaseResult(
        product: MRGSBillingProduct,
        purchaseData: PurchaseData,
        validationResult: ValidationResultV2? = null
    ): BankPurchaseResult {
        val transaction = BankTransaction()
        transaction.setTransactionId(purchaseData.getOrderId())
        transaction.setRawPurchaseResult(purchaseData.getOriginalJson())
        transaction.setSignature(purchaseData.getSignature())
        transaction.setQuantity(purchaseData.getQuantity())
        transaction.setOriginalPurchaseTime(purchaseData.getPurchaseTime())
        if (validationResult != null) {
            BillingUtils.mergeTransactionData(transaction, validationResult)
        }
        val developerPayload = purchaseData.getDeveloperPayload()
        return BankPurchaseResult(product, transaction, developerPayload)
    }

    private fun dispatchSuccessfulPurchase(purchaseResult: MRGSBankPurchaseResult) {
        MRGSThreadUtil.runOnUiThread { notifySuccessfulPurchase(purchaseResult) }
    }

    private fun postFailedPurchase(purchaseResult: MRGSBankPurchaseResult) {
        MRGSThreadUtil.runOnUiThread { notifyFailedPurchase(purchaseResult) }
    }

    private fun postCancelledPurchase(purchaseResult: MRGSBankPurchaseResult) {
        MRGSThreadUtil.runOnUiThread { notifyCancelledPurchase(purchaseResult) }
    }

    // Used for product-loading failures here and by ProductsResultCallback.onFailed.
    internal fun postProductsResponse(productsResponse: MRGSBankProductsResponse) {
        MRGSThreadUtil.runOnUiThread { notifyProductsError(productsResponse) }
    }

    // Logs the error and sends its text to the server, then posts a failed result with the
    // product's SKU (empty when there is no product) and the payload stored for that SKU.
    private fun notifyPurchaseError(error: MRGSError, productInfo: MRGSBillingProduct?) {
        MRGSLog.function(true)
        MRGSPayLog.log("requestFail", "Answer from server ${error.getErrorText()}", productInfo)
        MRGSPayLog.instance().sendToServer(error.getErrorText())
        val productId = productInfo?.getSku() ?: ""
        val transaction = TransactionFactory.fromProduct(productInfo)
        val payLoad = payloadStorage.getPayload(productInfo?.getSku())
        postFailedPurchase(BankPurchaseResult(productId, productInfo, transaction, error, payLoad.orElse("")))
    }

    private fun notifySuccessfulPurchase(purchaseResult: MRGSBankPurchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveSuccessfulPurchase(purchaseResult)
        }
        // Success and failure both advance a running restore; cancellation does not.
        onPurchaseQueueDrained()
    }

    private fun notifyFailedPurchase(purchaseResult: MRGSBankPurchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveFailedPurchase(purchaseResult)
        }
        onPurchaseQueueDrained()
    }

    private fun notifyCancelledPurchase(purchaseResult: MRGSBankPurchaseResult) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveCancelledPurchase(purchaseResult)
        }
    }

    // With purchase data, one failure is reported per purchase, using the cached product or a bare
    // one from the purchase's SKU; without it, a single failure names the current request's SKU,
    // or an empty SKU when there is none.
    private fun processPurchaseError(purchases: Optional<List<PurchaseData>?>?, errorCode: Int, errorMsg: String) {
        MRGSLog.function()
        MRGSLog.error("proceedPurchasesError: $errorMsg")
        if (purchases != null && purchases.isPresent()) {
            for (purchase in purchases.get()!!) {
                val error: MRGSError = MRGSBillingError.OneStoreError(errorCode, errorMsg)
                val productInfo = findProductInfo(purchase.getProductId())
                val billingProduct: BillingProduct
                billingProduct = if (productInfo.isPresent()) {
                    productInfo.get()
                } else {
                    BillingProduct(purchase.getProductId())
                }
                notifyPurchaseError(error, billingProduct)
            }
            return
        }
        val sku = if (currentPurchaseRequest.isPresent()) {
            currentPurchaseRequest.get().getProductId()
        } else {
            ""
        }
        val currProductInfo = findProductInfo(sku)
        val currProduct: BillingProduct
        currProduct = if (currProductInfo.isPresent()) {
            currProductInfo.get()
        } else {
            BillingProduct(sku)
        }
        notifyPurchaseError(
            MRGSBillingError.OneStoreError(
                errorCode,
                errorMsg
            ), currProduct
        )
    }

    private fun notifyProductsError(productsError: MRGSBankProductsResponse) {
        if (delegate.isPresent()) {
            delegate.get().onReceiveProductsError(productsError)
        }
    }

    private fun loadProductDetails(request: MRGSBankProductsRequest) {
        val details = ProductDetailsCollector(purchaseClient, request)
        details.collect(ProductsResultCallback(request, this))
    }

    // A product with the same SKU replaces the earlier entry; entries are never removed.
    internal fun addProduct(product: GaaBillingProduct) {
        MRGSLog.function()
        MRGSLog.d("add item sku: ${product.getSku()}; item: $product")
        productsBySku[product.getSku()] = product
        MRGSLog.d("size: ${productsBySku.size}")
    }

    // With autoRestore on, every product response triggers restoreTransaction, which still returns
    // early if a restore is running.
    internal fun notifyProductsResponse(productsResponse: MRGSBankProductsResponse) {
        MRGSThreadUtil.runOnUiThread {
            if (delegate.isPresent()) {
                delegate.get().onReceiveProductsResponse(productsResponse)
            }
            if (autoRestore) {
                restoreTransaction()
            }
        }
    }

    private fun notifyRestoreCompleted() {
        MRGSThreadUtil.runOnUiThread {
            if (delegate.isPresent()) {
                delegate.get().onTransactionsRestoreCompleted()
            }
        }
    }

    // A null SKU or one not in the cache yields an empty Optional.
    private fun findProductInfo(sku: String?): Optional<GaaBillingProduct> {
        MRGSLog.function()
        if (sku == null || !productsBySku.containsKey(sku)) {
            MRGSLog.d("getProductInfoInternal item is null")
            return Optional.empty()
        }
        val product = productsBySku[sku]
        MRGSLog.d("getProductInfoInternal item is: $product")
        return Optional.ofNullable(product)
    }

    // The request becomes current before any check, so cancel and error reporting refer to it even
    // when it is rejected. Checks run in order: cached SKU, logged-in user, current activity, then
    // a payload of at most 200 UTF-8 bytes. Example: 100 Cyrillic letters take 200 bytes and pass;
    // 101 take 202 and are rejected.
    private fun startPurchaseFlow(purchaseRequest: MRGSBankPurchaseRequest) {
        val localCurrentPurchaseRequest = Optional.of(purchaseRequest)
        currentPurchaseRequest = localCurrentPurchaseRequest
        val productSku = purchaseRequest.getProductId()
        val productInfo = getProductInfo(productSku)
        if (productInfo == null) {
            val error: MRGSError =
                MRGSBillingError.MRGSBillingError(3, "Invalid SKU: $productSku")
            val product = BillingProduct(productSku)
            notifyPurchaseError(error, product)
            return
        }
        val localCurrentUser = MRGSUsers.getInstance().getCurrentUserIdOptional()
        if (!localCurrentUser.isPresent()) {
            val error: MRGSError = MRGSBillingError.unknownUser()
            notifyPurchaseError(error, productInfo)
            return
        }
        val currentActivity = MRGService.getInstance().getCurrentActivity()
        if (currentActivity == null) {
            val error: MRGSError =
                MRGSBillingError.OneStoreError(1, "[MRGS] BuyItem: activity is null")
            notifyPurchaseError(error, productInfo)
            return
        }
        val developerPayload = purchaseRequest.getDeveloperPayload().orElse(null)
        var payloadSize = 0
        if (developerPayload != null) {
            payloadSize = developerPayload.toByteArray(Charsets.UTF_8).size
        }
        if (payloadSize > 200) {
            val error: MRGSError = MRGSBillingError.MRGSBillingError(
                1,
                "[MRGS] BuyItem: developerPayload length exceeded (MAX 200)"
            )
            notifyPurchaseError(error, productInfo)
            return
        }
        // Stored before launching so processPurchase and sendReceipt can read the payload back
        // when the store returns the purchase.
        payloadStorage.putPayload(productInfo.sku, developerPayload)
        val params = PurchaseFlowParams.newBuilder()
            .setProductId(productInfo.sku)
            .setProductType(productInfo.getStoreProductType())
            .setQuantity(purchaseRequest.getQuantity())
            .setDeveloperPayload(developerPayload)
            .setGameUserId(localCurrentUser.get())
            .build()
        MRGSLog.d("OneStoreBilling launch purchase flow.")
        purchaseClient.launchPurchaseFlow(currentActivity, params)
    }

    // Clears updatingService before deciding; success reconnects through connectToService, failure
    // ends the client connection without another attempt.
    private fun launchUpdateFlow(activity: Activity?) {
        MRGSLog.d("OneStoreBilling launch update or install oneStore services.")
        purchaseClient.launchUpdateOrInstallFlow(activity) { iapResult ->
            updatingService = false
            if (iapResult.isSuccess) {
                MRGSLog.d("OneStoreBilling updating success.")
                connectToService()
            } else {
                MRGSLog.d("OneStoreBilling can not update or install oneStore services, responseCode: ${iapResult.responseCode}, message: ${iapResult.message}")
                purchaseClient.endConnection()
            }
        }
    }

    // The activity is captured now, and the update flow starts RETRY_DELAY_MS (2500 ms) later on
    // the main looper.
    private fun scheduleUpdateFlow() {
        val currentActivity = MRGService.getInstance().getCurrentActivity()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable { launchUpdateFlow(currentActivity) }, RETRY_DELAY_MS)
    }

    // Works on a copy and clears the queue first, so an action that queues new work while being
    // replayed puts it into the emptied queue instead of this batch.
    private fun flushPendingActions() {
        val actions = LinkedList(pendingActions)
        pendingActions.clear()
        while (!actions.isEmpty()) {
            MRGSThreadUtil.runOnUiThread(actions.poll())
        }
    }

    private fun logPurchaseInfo(productPrice: String?, purchaseInfo: String?, dataSignature: String?, payloadInfo: String?) {
        MRGSLog.d("purchaseInfo = $purchaseInfo")
        MRGSLog.d("dataSignature = $dataSignature")
        MRGSLog.d("productInfo = $productPrice")
        MRGSLog.d("payload = $payloadInfo")
    }

    // Does nothing while the same SKU is already being validated. The receipt JSON holds
    // signature, original data and storeCode. Price is sent in units when micros and currency
    // exist (990000 micros becomes 0.99), otherwise as the store's price text. Consumables prefer
    // the user stored with the payload, then the current user, then an empty string; other types
    // use the current user or an empty string.
    private fun sendReceipt(purchase: PurchaseData, product: GaaBillingProduct, developerPayload: String) {
        if (!processingSkus.contains(purchase.getProductId())) {
            val receipt = MRGSJson.stringWithMap(
                MRGSMap().addObject("signature", purchase.getSignature())
                        .addObject("data", purchase.getOriginalJson())
                    .addObject("marketCode", storeCode)
            )
            val transactionParams = MRGSRequest.BankCheckReceipt(false)
            val price = product.getPriceMicros().toLong()
            if (price > 0 && product.currency.isNotEmpty()) {
                transactionParams.setPrice(price * 1e-06, product.currency)
            } else {
                transactionParams.setPrice(product.price)
            }
            transactionParams.setProductTitle(product.title)
                .setProductSku(product.sku)
                .setTransactionReceipt(receipt)
                .setDeveloperPayload(developerPayload)
                .setTransactionId(purchase.getOrderId())
                .setQuantity(purchase.getQuantity())
                .setBilling("onestore")
                .setAnalyticsPriceMicros(product.priceMicros)
                .setAnalyticsPriceCurrency(product.currency)
            if (product.type == "cons") {
                val currentUser = MRGSUsers.getInstance().getCurrentUserIdOptional()
                val userId = payloadStorage.retrieveUserFromPayload(product.sku).orElse(currentUser.orElse(""))
                transactionParams.setUserId(userId)
            } else {
                val userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("")
                transactionParams.setUserId(userId)
            }
            transactionParams.setProductType(product.type)
            MRGSLog.d("billing params2Send = ${transactionParams.build()}")
            // The SKU is marked before the request is queued, so a second sighting of this
            // purchase during sending is skipped.
            processingSkus.add(product.sku)
            MRGSTransferManager.addToSendingBuffer(transactionParams)
            MRGSLog.d("Product info was send")
        }
    }

    companion object Companion {
        private const val LOG_TAG = "OneStoreBilling"
        private const val NOT_LOGGED_IN_MESSAGE = "User is not logged in to the ONEstore. Please login to store!"
        private const val RETRY_DELAY_MS: Long = 2500

        @JvmStatic
        fun newInstance(): OneStoreBilling {
            return OneStoreBilling()
        }
    }

    // Maps each requested SKU to the product type given in the request, queries details for all of
    // them with type "all" and pairs every returned detail with its requested type. Code 10
    // failures carry the sign-in hint; all others are reported with code 1 and the store's
    // message.
    internal class ProductDetailsCollector(val billingClient: PurchaseClient, request: MRGSBankProductsRequest) :
        Collector<List<GaaBillingProduct>> {

        private val requestedProducts: Map<String, String>

        private val details: ArrayList<GaaBillingProduct>

        init {
            details = ArrayList(request.items.size)
            requestedProducts = request.items.associate { pair -> pair.first to pair.second }
        }

        override fun collect(requiredResult: Collector.ResultCallback<List<GaaBillingProduct>>) {
            val params = ProductDetailsParams.newBuilder()
                .setProductIdList(ArrayList(requestedProducts.keys))
                .setProductType("all")
                .build()
            billingClient.queryProductDetailsAsync(params) { iapResult, productDetails ->
                if (iapResult.isSuccess) {
                    for (detail in productDetails!!) {
                        val productType = requestedProducts[detail.productId]!!
                        details.add(GaaBillingProduct(detail, productType))
                    }
                    requiredResult.onSuccess(details)
                } else {
                    MRGSLog.d("Can't get product details from store: ${iapResult.responseCode} - ${iapResult.message}")
                    requiredResult.onFailed(
                        if (iapResult.responseCode == 10) {
                            MRGSBillingError.OneStoreError(iapResult.responseCode, NOT_LOGGED_IN_MESSAGE)
                        } else {
                            MRGSBillingError.OneStoreError(1, iapResult.message)
                        }
                    )
                }
            }
        }
    }
}
