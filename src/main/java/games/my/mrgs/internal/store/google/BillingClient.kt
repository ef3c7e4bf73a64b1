/*
 * Wraps the Play Billing client, which is built and driven entirely through reflection, and adds
 * lazy connection with queued work. Work goes through withConnect: if the client is not ready, the
 * work is put in tasks and a connection is started, and the setup callback drains the queue. That
 * callback also stores the last response code, which isAvailable reads to decide whether billing
 * can be used at all. getBillingConfigAsync turns the listener-based config request into a
 * suspending call on top of this queue.
 */
package games.my.mrgs.internal.store.google

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import games.my.mrgs.MRGSLog
import java.lang.reflect.Proxy
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@SuppressLint("PrivateApi")
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class BillingClient(private val context: Context) {

    /**
     * connectionState picks a constant by using the integer the client reports as a position in
     * this declaration order, so the order here must not change.
     */
    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        CLOSED
    }

    /**
     * Of these codes, this class only compares against OK, DEVELOPER_ERROR, SERVICE_UNAVAILABLE
     * and BILLING_UNAVAILABLE.
     */
    enum class BillingResponseCode(val code: Int) {
        SERVICE_TIMEOUT(-3),

        FEATURE_NOT_SUPPORTED(-2),

        SERVICE_DISCONNECTED(-1),

        OK(0),

        USER_CANCELED(1),

        SERVICE_UNAVAILABLE(2),

        BILLING_UNAVAILABLE(3),

        ITEM_UNAVAILABLE(4),

        DEVELOPER_ERROR(5),

        ERROR(6),

        ITEM_ALREADY_OWNED(7),

        ITEM_NOT_OWNED(8),

        NETWORK_ERROR(12)
    }

    /**
     * Work waiting for a connection, guarded by synchronizing on the list itself both when adding
     * and when draining.
     */
    private val tasks: MutableList<Runnable> = mutableListOf()
    /**
     * Starts as OK, so isAvailable reports true before any connection has been tried.
     */
    private var lastKnownConnectionResult = BillingResponseCode.OK.code

    // The Play Billing client is built and called through reflection.
    private val instance = com.android.billingclient.api.BillingClient::class.java
        .getMethod("newBuilder", Context::class.java).invoke(null, context).run {
            // Pending purchases are enabled for one-time products before the client is built.
            this.javaClass.getMethod("enablePendingPurchases", PendingPurchasesParams::class.java).invoke(this,
                PendingPurchasesParams::class.java
                    .getMethod("newBuilder")
                    .invoke(null)
                    .run {
                        this.javaClass.getMethod("enableOneTimeProducts").invoke(this)
                        return@run this.javaClass.getMethod("build").invoke(this)
                    }
            )

            // Purchase updates go to a dynamic proxy, so the listener interface is only reached
            // through reflection.
            this.javaClass.getMethod("setListener", PurchasesUpdatedListener::class.java).invoke(this,
                Proxy.newProxyInstance(
                    PurchasesUpdatedListenerProxy::class.java.classLoader,
                    arrayOf(PurchasesUpdatedListener::class.java),
                    PurchasesUpdatedListenerProxy()
                ) as Any
            )

            // The built client is kept as a plain object, and later calls in this class look up
            // its methods by name.
            return@run this.javaClass.getMethod("build").invoke(this)!!
        }


    /**
     * Starts a new connection on each call, and the outcome arrives in onBillingSetupFinished.
     */
    private fun connect() {
        try {
            instance.javaClass.getMethod("startConnection", BillingClientStateListener::class.java).invoke(
                instance, Proxy.newProxyInstance(BillingClientStateListenerProxy::class.java.classLoader,
                    arrayOf(BillingClientStateListener::class.java),
                    BillingClientStateListenerProxy(::onBillingSetupFinished)) as Any
            )
        } catch (e: Throwable) {
            MRGSLog.error("Couldn't connect to google billing.", e)
            // A failed start is reported as code -1, which is SERVICE_DISCONNECTED, so the queue
            // is still drained.
            onBillingSetupFinished(BillingResult(-1, "Couldn't connect to google billing."))
        }
    }

    /**
     * Stores the response code, then runs and clears every queued task whatever the code. The one
     * exception is DEVELOPER_ERROR while the client still reports CONNECTING, which leaves the
     * queue in place for a later callback.
     */
    internal fun onBillingSetupFinished(result: BillingResult) {
        lastKnownConnectionResult = result.responseCode
        if (result.responseCode == BillingResponseCode.DEVELOPER_ERROR.code && connectionState == ConnectionState.CONNECTING) {
            return
        }

        // Tasks run while the lock is held, so withConnect callers on other threads block until
        // the drain ends.
        synchronized(tasks) {
            tasks.forEach {
                it.run()
            }
            tasks.clear()
        }
    }

    /**
     * Runs the work at once when the client is ready. Otherwise it queues first and connects
     * second, so the setup callback can't fire before the task is in the list.
     */
    private fun withConnect(runnable: Runnable) {
        if (isReady) {
            runnable.run()
        } else {
            synchronized(tasks) {
                tasks.add(runnable)
            }
            connect()
        }
    }

    @AnyThread
    fun endConnection() {
        instance.javaClass.getMethod("endConnection").invoke(instance)
    }

    /**
     * Suspends until the config listener answers, or resumes with the exception if the reflective
     * call throws. The request is only sent when the client is already ready or once a setup
     * callback drains the queue.
     */
    suspend fun getBillingConfigAsync(): BillingConfigResult {
        return suspendCoroutine { continuation ->
            withConnect {
                try {
                    instance.javaClass.getMethod(
                        "getBillingConfigAsync",
                        GetBillingConfigParams::class.java,
                        BillingConfigResponseListener::class.java
                    ).invoke(
                        instance,
                        GetBillingConfigParams::class.java.getMethod("newBuilder").invoke(null).run {
                            javaClass.getMethod("build").invoke(this)
                        },
                        Proxy.newProxyInstance(BillingConfigResponseListenerProxy::class.java.classLoader,
                            arrayOf(BillingConfigResponseListener::class.java),
                            BillingConfigResponseListenerProxy { result, config ->
                                continuation.resume(BillingConfigResult(result, config))
                            }) as Any
                    )
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * For example, a reported 2 selects entries[2], which is CONNECTED.
     */
    @get:AnyThread
    val connectionState: ConnectionState get() = ConnectionState.entries[instance.javaClass.getMethod("getConnectionState").invoke(instance) as Int]

    fun getContext(): Context = context

    /**
     * False only when the last setup result was SERVICE_UNAVAILABLE (2) or BILLING_UNAVAILABLE
     * (3). Any other code, including other errors, counts as available.
     */
    @AnyThread
    fun isAvailable(): Boolean {
        return (lastKnownConnectionResult != BillingResponseCode.SERVICE_UNAVAILABLE.code &&
                lastKnownConnectionResult != BillingResponseCode.BILLING_UNAVAILABLE.code)
    }

    /**
     * Asks the Play client on every read, and withConnect uses it to choose between running the
     * work and queueing it.
     */
    @get:AnyThread
    val isReady: Boolean get() = instance.javaClass.getMethod("isReady").invoke(instance) as Boolean
}
