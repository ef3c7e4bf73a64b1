/*
 * Receives HMS push callbacks and forwards them to the notifications module. A message first gets
 * the application context set if missing and the module initialized if needed, then its data map
 * goes to NotificationHandler; a new token is wrapped in PushTokenInfo with a provider tag and
 * passed on.
 */
package games.my.mrgs.notifications.internal

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl

class MRGSHuaweiPushMessageService : HmsMessageService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        MRGSLog.d("MRGSHuaweiPushMessageService#onMessageReceived")
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(applicationContext)
        }
        // initialize() is tried only when the module is not yet initialized; the message is
        // dropped with an error log if initialize returns false or the module still reports
        // uninitialized afterwards.
        if (!NotificationCenterImpl.isInitialized() && !(NotificationCenterImpl.initialize() && NotificationCenterImpl.isInitialized())) {
            MRGSLog.error("MRGSHuaweiPushMessageService a remote push was received, but MRGSNotifications module is not ready.")
            return
        }
        NotificationHandler.onRemoteMessageReceived(applicationContext, message.dataOfMap)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        MRGSLog.d("MRGSHuaweiPushMessageService#onNewToken: $token")
        val pushToken = PushTokenInfo("huawei", token)
        NotificationHandler.onNewToken(applicationContext, pushToken, NotificationDiagnostic::class.java)
    }
}
