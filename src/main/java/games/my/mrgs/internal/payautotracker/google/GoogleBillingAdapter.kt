/*
 * Adapts Google Play Billing to the tracker's BillingClientAdapter by owning a BillingClient and
 * reporting owned purchases as GoogleReceipt lists to the registered listener. A purchase check
 * runs when billing setup succeeds, when a purchase update arrives, and when any activity resumes
 * while started. start() opens the connection and begins collecting resume events from
 * application-wide lifecycle callbacks, and stop() cancels that collection and ends the
 * connection. Checks run on the supplied scope and are serialized by a mutex. Product lookups wrap
 * queryProductDetailsAsync as suspending calls and pair receipts with the details of their product
 * ids.
 */
package games.my.mrgs.internal.payautotracker.google

import android.app.Application
import android.content.Context
import androidx.annotation.RestrictTo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.bus.data.PaymentSource
import games.my.mrgs.internal.payautotracker.BillingClientAdapter
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.payautotracker.Receipt
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleBillingAdapter(
    context: Context,
    private val scope: CoroutineScope,
) : BillingClientAdapter, BillingClientStateListener {

    override val paymentSource: PaymentSource = PaymentSource.GOOGLE

    private val androidLifecycleEvents = AndroidLifecycleEvents()

    private val checkPurchasesMutex = Mutex()
    /**
     * Starts as true so the first start() wins its compareAndSet. The atomic swap lets start() and
     * stop() each act once per transition, even when called repeatedly.
     */
    private var isStopped = AtomicBoolean(true)
    private var resumeJob: Job? = null
    /**
     * Read when each purchase check finishes. If no listener has been set by then, that check's
     * receipts are discarded.
     */
    private var listener: BillingClientAdapter.BillingUpdatesListener? = null

    /**
     * Purchase updates from the client are routed to onPurchasesUpdated. Pending purchases are
     * enabled for one-time products.
     */
    internal val billingClient = BillingClient
        .newBuilder(context)
        .setListener(::onPurchasesUpdated)
        .enablePendingPurchases(
            PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .enableAutoServiceReconnection()
        .build()

    init {
        // Registration is on the Application, so resume events from every activity reach
        // androidLifecycleEvents. It happens at construction, independent of start(). The cast
        // requires the application context to be an Application.
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(androidLifecycleEvents)
    }

    /**
     * Setup, purchase updates and resumes can trigger checks close together. The mutex makes each
     * query and listener callback finish before the next begins, but every trigger still runs its
     * own full query.
     */
    private fun checkPurchases() {
        scope.launch(Dispatchers.Default) {
            checkPurchasesMutex.withLock {
                listener?.onReceiptsUpdated(queryPurchasesAsync())
            }
        }
    }

    internal fun onActivityResumed() {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onActivityResumed")
        checkPurchases()
    }

    /**
     * The delivered purchases are only logged. A full re-query then reports the current owned set
     * of both types, whatever the response code.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling], onPurchasesUpdated: $billingResult, purchases: ${purchases?.size}")
        checkPurchases()
    }

    /**
     * An empty list returns without touching the client. The continuation is resumed only while
     * active, so a result arriving after cancellation is ignored.
     */
    internal suspend fun queryProductDetails(products: List<Product>): List<ProductDetails> {
        return withContext(Dispatchers.IO) {
            if (products.isEmpty()) {
                return@withContext emptyList()
            }

            val params = QueryProductDetailsParams
                .newBuilder()
                .setProductList(products)
                .build()

            suspendCancellableCoroutine {
                billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsResult ->
                    MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryProducts: $billingResult, details: $productDetailsResult")
                    if (it.isActive) {
                        it.resume(productDetailsResult.productDetailsList)
                    }
                }
            }
        }
    }

    /**
     * Runs the INAPP and SUBS queries concurrently as children of this withContext block, then
     * concatenates them with in-app receipts first. A non-OK response yields an empty list for
     * that type, so a failure looks like no purchases. For example, two in-app purchases with a
     * SUBS error give a list of two receipts.
     */
    private suspend fun queryPurchasesAsync(): List<GoogleReceipt> {
        return withContext(Dispatchers.IO) {

            val inappsQuery = async {
                MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [INAPP]")
                val queryProductDetailsParams = QueryPurchasesParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                suspendCancellableCoroutine { continuation ->
                    billingClient.queryPurchasesAsync(queryProductDetailsParams) { billingResult, purchases ->
                        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [INAPP]: $billingResult, purchases: ${purchases.size}}")
                        val receipts = mutableListOf<GoogleReceipt>()
                        when {
                            // Only an OK response with at least one purchase produces receipts.
                            // Every other case resumes with the empty list.
                            billingResult.responseCode == BillingResponseCode.OK && purchases.isNotEmpty() -> {
                                purchases.forEach { purchase ->
                                    receipts.add(GoogleReceipt(purchase, ProductType.INAPP))
                                }
                            }
                        }
                        if (continuation.isActive) {
                            continuation.resume(receipts)
                        }
                    }
                }
            }

            val subsQuery = async {
                MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [SUBS]")
                val queryProductDetailsParams = QueryPurchasesParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                suspendCancellableCoroutine { continuation ->
                    billingClient.queryPurchasesAsync(queryProductDetailsParams) { billingResult, purchases ->
                        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#queryPurchases [SUBS]: $billingResult, purchases: ${purchases.size}}")
                        val receipts = mutableListOf<GoogleReceipt>()
                        when {
                            billingResult.responseCode == BillingResponseCode.OK && purchases.isNotEmpty() -> {
                                purchases.forEach { purchase ->
                                    receipts.add(GoogleReceipt(purchase, ProductType.SUBS))
                                }
                            }
                        }
                        if (continuation.isActive) {
                            continuation.resume(receipts)
                        }
                    }
                }
            }

            inappsQuery.await() + subsQuery.await()
        }
    }
    /**
     * Because when is used as an expression it must be exhaustive, so a new ProductType value
     * needs a branch here.
     */
    internal fun ProductType.toGoogleProductType(): String {
        return when (this) {
            ProductType.INAPP -> BillingClient.ProductType.INAPP
            ProductType.SUBS -> BillingClient.ProductType.SUBS
        }
    }

    override fun isStopped(): Boolean = isStopped.get()

    /**
     * Only logs. Reconnecting is left to the client's enableAutoServiceReconnection setting.
     */
    override fun onBillingServiceDisconnected() {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onBillingServiceDisconnected")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#onBillingSetupFinished: $billingResult")
        // A non-OK setup result triggers no check. Purchases are then reported only after a later
        // update or activity resume.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                checkPurchases()
            }
        }
    }

    /**
     * Builds one Product per id, all with the same type. Ids with no returned details are simply
     * absent, so the result can be shorter than productIds and is not index-aligned with it.
     */
    override suspend fun queryProducts(productIds: List<String>, type: ProductType): List<games.my.mrgs.internal.payautotracker.Product> {
        return withContext(Dispatchers.IO) {
            val products = productIds.map { productId ->
                Product
                    .newBuilder()
                    .setProductId(productId)
                    .setProductType(type.toGoogleProductType())
                    .build()
            }
            queryProductDetails(products).map { GoogleProduct(it) }
        }
    }

    override fun setListener(listener: BillingClientAdapter.BillingUpdatesListener) {
        this.listener = listener
    }

    override fun start() {
        // The compareAndSet stops a second start() without a stop() from opening another
        // connection or adding a second resume collector.
        if (isStopped.compareAndSet(true, false)) {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#start")
            billingClient.startConnection(this)
            // Each resume event emitted while this job runs triggers a purchase check.
            resumeJob = scope.launch(Dispatchers.Default) {
                androidLifecycleEvents.onResumeEvent.collect {
                    onActivityResumed()
                }
            }
        }
    }

    override fun stop() {
        if (isStopped.compareAndSet(false, true)) {
            MRGSLog.d("MRGSPurchaseTracker[GoogleBilling]#stop")
            // The resume collector is cancelled before the connection ends, so no new checks are
            // launched from resumes after stop().
            resumeJob?.cancel()
            resumeJob = null
            billingClient.endConnection()
        }
    }

    /**
     * Collects ids per type, removes duplicates, and queries both types concurrently, so each id
     * is looked up once. Each receipt is then paired with the details of its own ids. For example,
     * receipts A(INAPP, [x]) and B(INAPP, [x, y]) cause one INAPP query for [x, y]. If only x
     * comes back, A gets [x] and B gets [x].
     */
    override suspend fun queryProducts(receipts: List<Receipt>): List<Pair<Receipt, List<games.my.mrgs.internal.payautotracker.Product>>> {
        return withContext(Dispatchers.IO) {
            if (receipts.isEmpty()) {
                return@withContext emptyList()
            }

            return@withContext coroutineScope {
                val inappDetailsAsync = async {
                    val inappProductIds = receipts.filter { it.productType == ProductType.INAPP }.flatMap { it.productIds }.distinct()
                    val inapps = inappProductIds.map { productId ->
                        Product
                            .newBuilder()
                            .setProductId(productId)
                            .setProductType(ProductType.INAPP.toGoogleProductType())
                            .build()
                    }
                    queryProductDetails(inapps)
                }
                val subsDetailsAsync = async {
                    val subsProductIds = receipts.filter { it.productType == ProductType.SUBS }.flatMap { it.productIds }.distinct()
                    val subs = subsProductIds.map { productId ->
                        Product
                            .newBuilder()
                            .setProductId(productId)
                            .setProductType(ProductType.SUBS.toGoogleProductType())
                            .build()
                    }
                    queryProductDetails(subs)
                }

                // associateBy keeps the last entry for a repeated productId. An id returned as
                // both in-app and subscription therefore resolves to the subscription details.
                val detailsMap = (inappDetailsAsync.await() + subsDetailsAsync.await()).associateBy { it.productId }

                receipts.map {
                    // Ids without details are dropped rather than failing the receipt, so a
                    // receipt can be paired with an empty list.
                    val products = it.productIds.mapNotNull { id ->
                        detailsMap[id]?.let { GoogleProduct(it) }
                    }
                    Pair(it, products)
                }
            }
        }
    }
}
