/*
 * Keeps an ongoing foreground notification up while an authorization session runs. Callers use the
 * companion: start stores the calling activity's class name in the intent and starts the service,
 * and stopIfRun either stops it or, if onStartCommand has not yet marked it running, leaves a
 * pending stop request. The two companion flags are shared between those calls and the live
 * service instance. onStartCommand enters the foreground first, then sets isRunning, then consumes
 * any pending stop. onDestroy clears isRunning, and the system timeout callbacks also end the
 * service.
 */
package games.my.mrgs.internal.auth

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import games.my.mrgs.MRGSLog
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "AuthHelperForegroundService"
private const val CHANNEL_ID = "mrgs_auth_session"
private const val CHANNEL_NAME = "Authorization"
private const val ACTION_START = "games.my.mrgs.auth.ACTION_START_SESSION"
private const val EXTRA_RETURN_ACTIVITY = "return_activity"
private const val NOTIFICATION_ID = 15

/**
 * Foreground service with an ongoing notification, kept while an authorization session runs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class AuthHelperForegroundService : Service() {

    companion object {
        /**
         * True from when onStartCommand has entered the foreground until onDestroy; stopIfRun
         * reads it to choose between stopService and a deferred stop.
         */
        private val isRunning = AtomicBoolean(false)

        /**
         * Set when a stop arrives before onStartCommand has run, so that start stops itself.
         */
        private val isStopRequested = AtomicBoolean(false)

        /**
         * Start new authorization session.
         */
        fun start(activity: Context) {
            // The intent and the start use the application context, while the class name of the
            // passed context is kept so the notification can reopen that activity.
            val applicationContext = activity.applicationContext
            val intent = Intent(applicationContext, AuthHelperForegroundService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_RETURN_ACTIVITY, activity::class.java.name)
            }

            // Clears a stale stop request from an earlier session, so this new start is not ended
            // as soon as it reaches onStartCommand.
            isStopRequested.set(false)
            // On API 26 and later this obliges the service to call startForeground soon after
            // starting, which onStartCommand does.
            ContextCompat.startForegroundService(applicationContext, intent)
        }

        /**
         * Stop if service run.
         */
        fun stopIfRun(context: Context) {
            // A start whose onStartCommand has not yet run leaves this false, so that start is
            // asked to stop itself once it has entered the foreground.
            if (!isRunning.get()) {
                isStopRequested.set(true)
                return
            }

            val applicationContext = context.applicationContext
            // Stopping this way leads to onDestroy, which clears isRunning and removes the
            // notification.
            applicationContext.stopService(Intent(applicationContext, AuthHelperForegroundService::class.java))
        }

    }

    //region Service lifecycle
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before the notification built in onStartCommand is posted on API
        // 26 and later.
        createNotificationChannel()
    }

    override fun onDestroy() {
        // Reset so that a later stopIfRun with no live service defers its stop instead of calling
        // stopService.
        isRunning.set(false)
        stopForeground(STOP_FOREGROUND_REMOVE)
        MRGSLog.d("AuthHelperForegroundService stop.")
        super.onDestroy()
    }
    //endregion

    //region Intent
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any intent without ACTION_START, including a null intent, ends the service without
        // entering the foreground.
        if (intent?.action != ACTION_START) {
            stopSelf()
            return START_NOT_STICKY
        }

        val returnActivity = intent.getStringExtra(EXTRA_RETURN_ACTIVITY)
        val notification = buildNotification(returnActivity)

        // The foreground is entered before the stop check, so a startForegroundService call is
        // answered with startForeground even when the session is stopped right away.
        startInForeground(notification)
        isRunning.set(true)

        // getAndSet consumes the pending request, so it cannot stop a later session.
        if (isStopRequested.getAndSet(false)) {
            stopSelf()
            return START_NOT_STICKY
        }

        MRGSLog.d("AuthHelperForegroundService start.")

        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY
    }

    //endregion

    //region Service timeout
    @RequiresApi(35)
    override fun onTimeout(startId: Int, fgsType: Int) {
        // The system calls this when the foreground service's time limit is reached, and the
        // service stops itself in response.
        stopSelf()
    }

    @Deprecated(
        message = "Deprecated in Java",
        replaceWith = ReplaceWith("onTimeout(startId, fgsType)", "androidx.annotation.RequiresApi"),
    )
    /**
     * Older overload of the same timeout callback, handled the same way.
     */
    override fun onTimeout(startId: Int) {
        stopSelf()
    }
    //endregion

    //region Notification
    private fun buildNotification(returnActivity: String?): Notification {
        val pendingIntent = buildContentIntent(returnActivity)
        return NotificationCompat.Builder(this, CHANNEL_ID).run {
            // The small icon is the application's own icon.
            setSmallIcon(applicationInfo.icon)
            setContentTitle("Đang tiến hành phê duyệt")
            setContentText("Chờ cho đến khi hoàn tất đăng nhập.")
            setContentIntent(pendingIntent)
            // Ongoing and not auto-cancelled, so the user cannot dismiss it while the service is
            // in the foreground.
            setOngoing(true)
            setAutoCancel(false)
            setOnlyAlertOnce(true)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            build()
        }
    }

    private fun buildContentIntent(returnActivity: String?): PendingIntent? {
        // With no class name the notification gets no content intent, and tapping it opens
        // nothing.
        if (returnActivity.isNullOrEmpty()) return null

        return try {
            // If the name does not resolve to a class, the catch below yields null instead of a
            // content intent.
            val activityClass = Class.forName(returnActivity)
            val returnIntent = Intent(this, activityClass).apply {
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward
                // instead of stacking a new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            }

            // Request code 0 with FLAG_UPDATE_CURRENT makes each build update the same
            // PendingIntent; FLAG_IMMUTABLE meets the mutability flag that API 31 and later
            // requires.
            PendingIntent.getActivity(
                this,
                0,
                returnIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        } catch (e: ClassNotFoundException) {
            MRGSLog.d("AuthHelperForegroundService: $e")
            null
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; below that NotificationCompat ignores
        // CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "Hình ảnh hiển thị trong khi quá trình xác thực đang diễn ra."
                setShowBadge(false)
            }

            // If the manager is unavailable, the channel is not created.
            val manager = getSystemService(NotificationManager::class.java) ?: return
            manager.createNotificationChannel(channel)
        }
    }

    private fun startInForeground(notification: Notification) {
        // On API 34 and later a foreground service type must be given; the short-service type
        // limits how long the service may stay in the foreground, which ends in onTimeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE,
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }
    //endregion

}
