/*
 * Keeps a Google Play Billing client connected and reads in-app and subscription purchase history
 * through it, remembering every record seen across runs. initialize builds the client, starts
 * connecting and loads the saved set from an encoded file. getPurchaseHistory queues its query
 * until onBillingSetupFinished reports a connection, then runs the INAPP query followed by the
 * SUBS query. Records not seen before go to the caller, the stored set is written back after each
 * full query, and a lost connection is retried after a delay within a small attempt budget.
 */
package games.my.mrgs.internal.payautotracker

import android.content.Context
import android.os.Looper
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.utils.MRGSFileManager
import games.my.mrgs.utils.MRGSThreadUtil
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

internal class InAppGoogleBillingClientWrapper : BillingClientStateListener {

    companion object {
        /**
         * Delay in milliseconds before reconnecting after the service disconnects.
         */
        private const val CONNECTION_ATTEMPT_DELAY = 3000L
        private const val MAX_CONNECT_ATTEMPTS = 1
        private const val FILE_NAME = "savedHistoryPurchases.dat"
    }

    /**
     * Stops a second startConnection while one is pending; it is cleared by both listener
     * callbacks and by a start that throws.
     */
    private var connectingInProgress = false
    private val isClientConnected = AtomicBoolean(false)
    private var isGoogleBillingAvailable = false
    private var billingClient: BillingClient? = null
    /**
     * Every purchase record seen so far, including ones restored from FILE_NAME; membership uses
     * InAppHistoryPurchase equality, and this set is what gets saved.
     */
    private val historyPurchasesSet: MutableSet<InAppHistoryPurchase> = mutableSetOf()
    /**
     * Queries waiting for a connection; they are drained in order once setup succeeds.
     */
    private val googleRequestQueue = ConcurrentLinkedQueue<() -> Unit>()
    /**
     * connectToService raises this only while it is at most MAX_CONNECT_ATTEMPTS, so with a limit
     * of 1 it goes 0, 1, 2 and stops there. A disconnect schedules a retry only while it is at
     * most 1, so one retry follows the first connection, and getPurchaseHistory resets it to 0
     * once the budget is spent.
     */
    private var attemptsCounter = 0

    private fun connectToService() {
        if (!isClientConnected.get() && !connectingInProgress) {
            connectingInProgress = true
            MRGSLog.d("InAppPurchaseTracker Google Billing startConnection")
            if (attemptsCounter <= MAX_CONNECT_ATTEMPTS) attemptsCounter++
            MRGSThreadUtil.invokeInBackground {
                try {
                    billingClient?.startConnection(this)
                } catch (exc: Exception) {
                    MRGSLog.d("InAppPurchaseTracker Google Billing connection failed: $exc")
                    connectingInProgress = false
                    isClientConnected.set(false)
                }
            }
        }
    }

    /**
     * Runs the query at once when connected; otherwise it waits in the queue and a connection is
     * started, which does nothing if one is already pending.
     */
    private fun executeGoogleQueryAction(googleQuery: () -> Unit) {
        if (isClientConnected.get()) {
            googleQuery()
        } else {
            googleRequestQueue.add(googleQuery)
            connectToService()
        }
    }

    private fun getPurchaseHistoryInternal(
        skuType: String,
        listener: PurchaseHistoryResponseListener
    ) =
        billingClient?.queryPurchaseHistoryAsync(
            QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build(),
            listener
        )

    /**
     * Adds each record to the stored set and passes on only those not already there, so the caller
     * gets just newly seen purchases. After an add, other stored records with a same-sized product
     * list holding the same items are removed: if [a] with token T1 was stored and [a] with T2
     * arrives, T2 is kept and returned and T1 is dropped.
     */
    private fun handlePurchaseHistoryResult(
        type: String,
        purchaseHistoryList: List<PurchaseHistoryRecord>?,
        resultSet: MutableSet<InAppHistoryPurchase>
    ) {
        purchaseHistoryList?.let { historyPurchase ->
            historyPurchase.forEach { record ->
                InAppHistoryPurchase(record, type).let { save ->
                    if (historyPurchasesSet.add(save)) {
                        resultSet.add(save)
                        // drop other stored records with the same set of products
                        historyPurchasesSet.filter {
                            (it != save && it.productIds.size == save.productIds.size && it.productIds.containsAll(
                                save.productIds
                            ))
                        }.let { filteredSet ->
                            if (filteredSet.isNotEmpty()) {
                                historyPurchasesSet.removeAll(filteredSet.toSet())
                            }
                        }
                    }
                }
            }
        }
    }

    private fun proceedRequestQueue() {
        if (googleRequestQueue.isNotEmpty()) {
            // poll returns null on an empty queue, which ends the sequence, so actions added while
            // draining also run.
            generateSequence { googleRequestQueue.poll() }.forEach { it() }
        }
    }

    /**
     * Reverses saveHistoryPurchaseSet: the file bytes go through MRGS.decode with the same mask,
     * then Base64, then are read as a JSON array of purchase objects.
     */
    private fun restoreHistoryPurchaseSet() {
        MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + FILE_NAME)
            ?.let {
                MRGS.decode(it, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).toByteArray())
                    ?.let { decodedData ->
                        try {
                            val array = JSONArray(String(Base64.decode(decodedData, Base64.DEFAULT)))
                            // An empty saved array leaves the current set unchanged; otherwise the
                            // set is replaced.
                            if (array.length() == 0) {
                                MRGSLog.d("InAppPurchaseTracker can't restore history purchases: no saved items.")
                                return
                            }
                            if (historyPurchasesSet.isNotEmpty()) {
                                historyPurchasesSet.clear()
                            }
                            for (i in 0 until array.length()) {
                                val json = array.get(i).toString()
                                // A bad item is logged and skipped so the rest still load.
                                try {
                                    historyPurchasesSet.add(InAppHistoryPurchase(json))
                                } catch (exc: JSONException) {
                                    MRGSLog.d("Can't create history purchase from $json : $exc")
                                }
                            }
                            MRGSLog.d("InAppPurchaseTracker restore history purchases size: " + historyPurchasesSet.size)
                        } catch (exc: IllegalArgumentException) {
                            MRGSLog.d("Decoded data exception: $exc")
                        } catch (exc: JSONException) {
                            MRGSLog.d("Decoded data exception: $exc")
                        }
                    }
            }
    }

    /**
     * Items that fail to serialize are skipped; the JSON, Base64 and mask steps must stay in the
     * order restoreHistoryPurchaseSet undoes them.
     */
    private fun saveHistoryPurchaseSet() {
        val file = MRGSFileManager.getWritableAppPath() + FILE_NAME
        val array = JSONArray()
        historyPurchasesSet.forEach {
            try {
                array.put(it.toJson())
            } catch (e: JSONException) {
                MRGSLog.d("InAppPurchaseTracker can't save purchase $it:\n $e")
            }
        }
        val data = Base64.encode(array.toString().toByteArray(), Base64.DEFAULT)
        val mask = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).toByteArray()
        MRGSFileManager.writeFile(MRGS.encode(data, mask), file)
    }

    fun getPurchaseHistory(historyPurchaseResult: (Set<InAppHistoryPurchase>) -> Unit) {
        // Once the attempt budget is used up and nothing is connected or connecting, resetting the
        // counter lets the connect below and a retry after a disconnect happen again.
        if (!isClientConnected.get() && !connectingInProgress && attemptsCounter >= MAX_CONNECT_ATTEMPTS) {
            attemptsCounter = 0
        }
        val purchaseHistorySet: MutableSet<InAppHistoryPurchase> = mutableSetOf()
        // The SUBS query starts only inside the INAPP callback, and the caller is called only
        // inside the SUBS callback after saving; a non-OK response skips that type's records but
        // still moves on. If billingClient is null, neither listener runs and the caller is never
        // called.
        executeGoogleQueryAction {
            //get history inapp purchases
            getPurchaseHistoryInternal(BillingClient.ProductType.INAPP) { billingInAppResult, purchaseHistoryListInApp ->
                if (billingInAppResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    handlePurchaseHistoryResult(
                        BillingClient.ProductType.INAPP,
                        purchaseHistoryListInApp,
                        resultSet = purchaseHistorySet
                    )
                }
                //get history subscription purchases
                getPurchaseHistoryInternal(BillingClient.ProductType.SUBS) { billingSubResult, purchaseHistoryListSubs ->
                    if (billingSubResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        handlePurchaseHistoryResult(
                            BillingClient.ProductType.SUBS,
                            purchaseHistoryListSubs,
                            resultSet = purchaseHistorySet
                        )
                    }
                    saveHistoryPurchaseSet()
                    //send result purchases history set
                    historyPurchaseResult(purchaseHistorySet)
                }
            }
        }
    }

    /**
     * A ClassNotFoundException while building the client marks billing unavailable and ends here,
     * so no connection or restore happens. The purchases-updated listener does nothing, since in
     * this class the client only serves history queries.
     */
    fun initialize(context: Context) {
        isGoogleBillingAvailable = try {
            billingClient =
                BillingClient.newBuilder(context).enablePendingPurchases().setListener { _, _ -> }.build()
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (!isGoogleBillingAvailable) {
            return
        }
        connectToService()
        restoreHistoryPurchaseSet()
    }

    override fun onBillingServiceDisconnected() {
        isClientConnected.set(false)
        connectingInProgress = false
        MRGSLog.d("InAppPurchaseTracker Google Billing Service Disconnected")
        // Retry only while the attempt budget allows; the delayed call runs on the main looper.
        if (attemptsCounter <= MAX_CONNECT_ATTEMPTS) {
            android.os.Handler(Looper.getMainLooper())
                .postDelayed({ connectToService() }, CONNECTION_ATTEMPT_DELAY)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        connectingInProgress = false
        // Only a successful setup runs queued queries; on failure they stay queued until a later
        // setup succeeds.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            isClientConnected.set(true)
            proceedRequestQueue()
        } else {
            isClientConnected.set(false)
            MRGSLog.d("InAppPurchaseTracker Google Billing client can not connect to billing service: ${billingResult.debugMessage}")
        }
    }

}
