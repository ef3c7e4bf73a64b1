/*
 * Handles a broadcast whose extras describe a local notification. It makes sure the app context is
 * set and the notifications module is initialized, then builds the notification from the intent
 * through NotificationHelper.makeLocal and shows it, showing nothing when that returns null. If
 * building or showing throws, it gathers the intent's extras plus the exception into a JSON object
 * and reports it through NotificationTracker.
 */
package games.my.mrgs.notifications.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import org.json.JSONObject

class MRGSLocalNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        MRGSLog.d("MRGSLocalNotificationReceiver#onReceive")
        // The context is set first so it is already in place when the module is initialized below.
        if (MRGService.getAppContext() == null) {
            MRGServiceImpl.setAppContext(context)
        }
        // As in the push service, initialize is attempted only when needed, and failure drops the
        // broadcast after logging.
        if (!NotificationCenterImpl.isInitialized() && !(NotificationCenterImpl.initialize() && NotificationCenterImpl.isInitialized())) {
            MRGSLog.error("MRGSLocalNotificationReceiver a local push was received, but MRGSNotifications module is not ready.")
            return
        }
        try {
            val notification = NotificationHelper.makeLocal(context, intent)
            notification?.show()
        } catch (e: Exception) {
            MRGSLog.error("MRGSLocalNotificationReceiver couldn't show local push notification, cause: ", e)
            val errorInfo = JSONObject()
            errorInfo.put("notificationType", 2)
            // Int extras fall back to fixed defaults when missing: -1 for the id here, -1000 for
            // visibility and 0 for badge, so these three keys are always present in the report.
            errorInfo.put("id", intent.getIntExtra("MRGSNotificationId", -1))
            // putOpt ignores null values, so any string extra missing from the intent leaves its
            // key out of the report rather than storing a null.
            errorInfo.putOpt("title", intent.getStringExtra("MRGSNotificationTitle"))
            errorInfo.putOpt("message", intent.getStringExtra("MRGSNotificationMessage"))
            errorInfo.putOpt("channelId", intent.getStringExtra("MRGSLargeNotificationChannelId"))
            errorInfo.putOpt("channelName", intent.getStringExtra("MRGSLargeNotificationChannelName"))
            errorInfo.putOpt("channelGroupId", intent.getStringExtra("MRGSLargeNotificationChannelGroupId"))
            errorInfo.putOpt("channelGroupName", intent.getStringExtra("MRGSLargeNotificationChannelGroupName"))
            errorInfo.putOpt("visibility", intent.getIntExtra("MRGSLargeNotificationChannelVisibility", -1000))
            errorInfo.putOpt("badge", intent.getIntExtra("MRGSNotificationBadgeNumber", 0))
            errorInfo.putOpt("smallIcon", intent.getStringExtra("mrgs.notification.icon_small"))
            errorInfo.putOpt("largeIcon", intent.getStringExtra("mrgs.notification.icon_large"))
            errorInfo.putOpt("sound", intent.getStringExtra("MRGSNotificationSound"))
            errorInfo.putOpt("groupTitle", intent.getStringExtra("MRGSNotificationGroupTitle"))
            errorInfo.putOpt("groupMessage", intent.getStringExtra("MRGSNotificationGroupMessage"))
            errorInfo.putOpt("customViewId", intent.getStringExtra("mrgs.notification.custom.view_id"))
            errorInfo.putOpt("customImage", intent.getStringExtra("mrgs.notification.custom.image"))
            errorInfo.putOpt("customText", intent.getStringExtra("mrgs.notification.custom.text"))
            errorInfo.putOpt("customTextStrings", intent.getStringExtra("mrgs.notification.custom.text_strings"))
            errorInfo.putOpt("customGroupCounterId", intent.getStringExtra("mrgs.notification.custom.group_counter_id"))
            errorInfo.putOpt("developerPayload", intent.getStringExtra("MRGSNotificationDeveloperPayload"))
            // e.message may be null, in which case put leaves no errorMessage key; the stack trace
            // string is always added.
            errorInfo.put("errorMessage", e.message)
            errorInfo.put("stackTrace", Log.getStackTraceString(e))
            NotificationTracker.trackLocalNotificationShowError(context, errorInfo)
        }
    }
}
