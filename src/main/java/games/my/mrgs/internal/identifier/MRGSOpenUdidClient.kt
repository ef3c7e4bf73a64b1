/*
 * Finds up to three services in other apps that answer the OPEN_UDID intent action, asks each for
 * a UDID through ApiCall, and reports the most frequently returned UDID to the waiting
 * ResultCallbacks. getOpenUDID checks permission and service availability, queues the callback and
 * starts at most one fan-out at a time. Each finished call goes through onCallCompleted, which
 * picks the winner once the last call ends. The result is then cached, and later requests are
 * answered from the cache. getOpeUDIDIBlocking wraps the same flow for callers that can wait.
 */
package games.my.mrgs.internal.identifier

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Message

import androidx.annotation.RestrictTo
import androidx.core.content.ContextCompat

import games.my.mrgs.utils.MRGSThreadUtil

import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MRGSOpenUdidClient private constructor(internal val application: Application) {

    interface ResultCallback {
        fun onSuccess(udid: String?)
        fun onFailure(error: Exception)
    }

    private val availableServices = mutableListOf<ComponentName>()
    private val isFindingServicesCompleted = AtomicBoolean(false)
    private val isRequestingCompleted = AtomicBoolean(false)
    /**
     * Callbacks waiting for the current request; notifyAboutResult copies and empties this list
     * under its own lock before calling any of them.
     */
    private val callbacks = Collections.synchronizedList(mutableListOf<ResultCallback>())

    private var lastError: Exception? = null
    private var popularUdid: String? = null
    /**
     * A UDID's count starts at 0 on its first response, so each count is one less than the number
     * of services that returned that UDID.
     */
    private val ratedUdids = mutableMapOf<String, Int>()
    private val runningCalls = AtomicInteger(0)
    private val isRunning = AtomicBoolean(false)

    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    @Synchronized
    private fun findServices() {
        // The flag is claimed before the permission check, so the search runs at most once per
        // client, whatever the permission result.
        if (!isFindingServicesCompleted.compareAndSet(false, true)) return
        if (!hasPermission()) return
        val pm = application.packageManager

        val resolveInfos = pm.queryIntentServices(Intent("games.my.mrgs.intent.action.OPEN_UDID"), 0)

        for (resolveInfo in resolveInfos) {
            if (resolveInfo.serviceInfo.packageName == application.packageName) { // skip this app's own service
                continue
            }
            val name = ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name)
            availableServices.add(name)
            if (availableServices.size >= 3) {
                break
            }
        }
    }

    private fun hasPermission(): Boolean {
        // For a package named com.example.game, this checks com.example.game.permission.OPEN_UDID.
        val permission = application.packageName + ".permission.OPEN_UDID"
        return ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun notifyAboutResult() {
        val callbacksToNotify = mutableListOf<ResultCallback>()
        synchronized(callbacks) {
            callbacksToNotify.addAll(callbacks)
            callbacks.clear()
        }
        MRGSThreadUtil.runOnUiThread {
            for (callback in callbacksToNotify) {
                val udid = popularUdid
                val exception: Exception? = lastError

                // A null UDID with no recorded error still counts as success; onFailure is used
                // only when no UDID was found and some call failed.
                if (!udid.isNullOrEmpty() || exception == null) {
                    callback.onSuccess(udid)
                }
                else {
                    callback.onFailure(exception)
                }
            }
        }
    }

    private fun onCallCompleted() {
        // runningCalls starts at the number of services, so the result is built only when the last
        // outstanding call brings it to zero.
        val running = runningCalls.decrementAndGet()
        if (running == 0) {
            isRunning.set(false)
            isRequestingCompleted.set(true)
            var udid: String? = null
            var max = 0
            var found = false
            for ((key, value) in ratedUdids) {
                // The strict comparison keeps the earliest inserted UDID on a tie; with counts
                // {a=1, b=0}, a is chosen, because two services returned it.
                if (!found || max < value) {
                    udid = key
                    max = value
                    found = true
                }
            }

            popularUdid = udid
            notifyAboutResult()
        }
    }

    fun getOpeUDIDIBlocking(): String? {
        val future = executorService.submit<String>(object: Callable<String> {
            @Volatile
            private var result: String? = null
            private val hasResponse = AtomicBoolean(false)

            override fun call(): String? {
                getOpenUDID(object: ResultCallback {
                    override fun onSuccess(udid: String?) {
                        result = udid
                        hasResponse.set(true)
                    }

                    override fun onFailure(error: Exception) {
                        hasResponse.set(true)
                    }
                })
                // Polls every 500 ms, because the answer comes back through a callback rather than
                // as a return value.
                while (!hasResponse.get()) {
                    Thread.sleep(500)
                }
                return result
            }
        })
        // Waits up to 15 seconds; on timeout the task is cancelled and the TimeoutException is
        // rethrown. A failure yields null, since only onSuccess sets result.
        return try { future.get(15, TimeUnit.SECONDS) } catch (e: TimeoutException) { future.cancel(true); throw e }
    }

    fun getOpenUDID(callback: ResultCallback) {
        // Once a request has finished, every later caller gets the cached result without any
        // service being contacted again.
        if (isRequestingCompleted.get()) {
            callbacks.add(callback)
            notifyAboutResult()
            return
        }

        if (!hasPermission()) {
            callback.onFailure(OpenUDIDServicesPermissionException())
            return
        }

        if (!isServiceAvailable()) {
            callback.onFailure(OpenUDIDServicesNotAvailableException())
            return
        }

        callbacks.add(callback)

        // Only the first caller starts the calls; callers that arrive while they run wait in
        // callbacks for the same result.
        if (isRunning.getAndSet(true)) {
            return
        }

        runningCalls.set(availableServices.size)

        // One Message is shared by every ApiCall, and each one sets replyTo to its own Messenger
        // before sending.
        val message = Message.obtain(null, WHAT_OPEN_UDID)
        for (availableService in availableServices) {
            val apiCall = ApiCall(this, Intent().apply {
                component = availableService
            }, message)
            apiCall.enqueue(object: ApiCallback {
                override fun onSuccess(call: ApiCall, response: Message) {
                    val udid: String? = response.data.getString("udid", null)
                    if (!udid.isNullOrEmpty()) {
                        synchronized(ratedUdids) {
                            val counter = ratedUdids[udid]
                            if (counter != null) {
                                ratedUdids[udid] = counter + 1
                            }
                            else {
                                ratedUdids[udid] = 0
                            }
                        }
                    }
                    onCallCompleted()
                }

                override fun onFailure(call: ApiCall, error: Exception) {
                    // Only the latest error is kept, and it is reported only if no service
                    // returned a UDID.
                    lastError = error
                    onCallCompleted()
                }
            })
        }
    }

    fun isServiceAvailable(): Boolean {
        findServices()
        return !availableServices.isEmpty()
    }

    companion object {
        const val WHAT_OPEN_UDID = 1

        @JvmStatic
        fun getClient(context: Context): MRGSOpenUdidClient {
            return MRGSOpenUdidClient(context.applicationContext as Application)
        }
    }
}
