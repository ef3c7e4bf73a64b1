/*
 * Registers the device's push token with the server and displays incoming remote notifications. A
 * token either arrives through onNewToken, which sends it at once when the service is initialized
 * and the app is active and otherwise stores it, or is fetched by runService, which falls back to
 * that stored token when the service returns none. Both send paths lock on the
 * MRGSPushNotificationHandler class, so their sendRegistrationToServer calls never interleave.
 * Sending only queues a request map in the transfer buffer.
 */
package games.my.mrgs.notifications.internal

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSDevice
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.bus.CoreDispatcher
import games.my.mrgs.internal.integration.MRGSIntegrationCheck
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.notifications.MRGSPushNotificationHandler

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object NotificationHandler {

    /**
     * Log prefix built from the handler's simple class name, so entries read like
     * "[MRGSPushNotificationHandler] #runService".
     */
    private val TAG = "[${MRGSPushNotificationHandler::class.java.simpleName}] "

    @JvmStatic
    fun runService(clazz: Class<out NotificationDiagnosticInfo>) {
        ThreadUtils.invokeInBackground {
            // The outer catch covers failures of the token request itself; send failures are
            // caught separately inside the callback.
            try {
                MRGSLog.d(TAG + "#runService")

                MRGSPushMessaging.getInstance().getToken { token ->
                    synchronized(MRGSPushNotificationHandler::class.java) {
                        MRGSLog.d("$TAG#runService, received push token from service: $token")

                        // fall back to the token stored while the service was not ready
                        val pushToken = token ?: NotificationTokenStore.getPushToken().also {
                            MRGSLog.d("$TAG#runService, received push token from storage: $it")
                        }
                        // The stored token is cleared on every callback, even when the service
                        // supplied a fresh one, so a previously stored token is used at most once.
                        NotificationTokenStore.clearPushToken()
                        pushToken?.let { info ->
                            try {
                                // Only tokens from the "google" provider are dispatched to the
                                // core bus; every token, whatever its provider, is still sent to
                                // the server.
                                if (info.provider == "google") {
                                    CoreDispatcher.dispatchFirebasePushToken(info.token)
                                }
                                sendRegistrationToServer(info.token, clazz)
                            } catch (ex: Throwable) {
                                MRGSLog.d(TAG + "#runService couldn't send push token to server, cause: " + ex)
                            }
                        } ?: MRGSLog.d(TAG + "#runService failed, cause: couldn't retrieve push token")
                    }
                }
            } catch (ex: Throwable) {
                MRGSLog.d(TAG + "#runService, failed: cause: couldn't get token from service: " + ex)
            }
        }
    }

    /**
     * A failed lookup or cast of the diagnostic info throws to the caller's catch before anything
     * is queued.
     */
    private fun sendRegistrationToServer(token: String, clazz: Class<out NotificationDiagnosticInfo>) {
        (MRGSIntegrationCheck.getDiagnosticInfo(clazz) as NotificationDiagnosticInfo).sendPushTokenToServer()

        val action = MRGSMap().apply {
            // Set event name (the "action" attribute)
            val get = MRGSMap("action", "deviceToken")
            put("GET", get)

            // Set post parameters
            val post = MRGSMap().apply {
                put("deviceToken", token)
                put("timeZone", MRGSDevice.getInstance().timeZone)
                put("testDevice", DeviceUtils.isTestDevice())
                put("language", MRGSDevice.getInstance().language)
            }
            put("POST", post)
        }

        // Add request to sending buffer
        MRGSTransferManager.addToSendingBuffer(action)
        // Logged as soon as the request is buffered; it does not confirm that the server received
        // it.
        MRGSLog.d("${TAG} push token has been sent to MRGS server")
    }

    fun onNewToken(context: Context, pushToken: PushTokenInfo, clazz: Class<out NotificationDiagnosticInfo>) {
        MRGSLog.d(TAG + "#onNewToken: " + pushToken)
        // The context is set only when none exists, so an existing app context is never replaced.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(context)
        }
        // check whether or not service is initialized
        val service = MRGService.getInstance()
        // Only an initialized service in the active app sends now; otherwise the token is saved
        // for runService to pick up.
        if (service.isInitialized && service.isAppActive) {
            // Unlike runService, an empty google token is not dispatched here, though it is still
            // sent to the server.
            if (pushToken.provider == "google" && pushToken.token.isNotEmpty()) {
                // Dispatch a new push token onNewToken
                CoreDispatcher.dispatchFirebasePushToken(pushToken.token)
            }
            // The dispatch above runs on the caller's thread, while sending moves to a background
            // thread under the same lock as runService.
            ThreadUtils.invokeInBackground {
                try {
                    synchronized(MRGSPushNotificationHandler::class.java) {
                        sendRegistrationToServer(pushToken.token, clazz)
                    }
                } catch (e: Exception) {
                    MRGSLog.error("$TAG couldn't send push token to server, cause: ", e)
                }
            }
        } else {
            MRGSLog.d("$TAG token has been stored: $pushToken")
            // runService later reads this token when the service gives none, then clears it.
            NotificationTokenStore.savePushToken(pushToken)
        }
    }

    /**
     * @param context the client application context.
     * @param data optional data for this notification.
     */
    fun onRemoteMessageReceived(context: Context, data: Map<String, String>) {
        try {
            // makeRemote may return null, in which case nothing is tracked or shown; the pending
            // entry is tracked before show() runs.
            NotificationHelper.makeRemote(context, data)?.also { notification ->
                NotificationTracker.trackPending(context, notification.notificationId.toLong())
                notification.show()
            }
        } catch (ex: Exception) {
            MRGSLog.error(TAG + "couldn't show remote notification, cause: ", ex)
            // The report copies every data entry, then adds notificationType 3, the exception
            // message and its stack trace; data keys with those names are overwritten.
            val msg = JSONObject(data).apply {
                put("notificationType", 3)
                put("errorMessage", ex.message)
                put("stackTrace", Log.getStackTraceString(ex))
            }
            NotificationTracker.trackRemoteNotificationShowError(context, msg)
        }
    }
}
