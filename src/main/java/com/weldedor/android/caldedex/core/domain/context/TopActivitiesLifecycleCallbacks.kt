package com.weldedor.android.caldedex.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's activities, so that the SDK can show a view over the one on top: the last one
 * resumed that is neither finishing nor destroyed.
 */
internal object TopActivitiesLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<WeakReference<Activity>>()

    /** Follows the app's activities from now on, beginning with the one the SDK was started from. */
    fun register(application: Application, current: Activity?) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        current?.let(::moveToTop)
    }

    fun getTopActivity(): Activity? = synchronized(activities) {
        activities.lastOrNull { it.get()?.let { activity -> !activity.isFinishing && !activity.isDestroyed } == true }?.get()
    }

    private fun moveToTop(activity: Activity) = synchronized(activities) {
        activities.removeAll { it.get() == null || it.get() === activity }
        activities += WeakReference(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = moveToTop(activity)

    override fun onActivityResumed(activity: Activity) = moveToTop(activity)

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activities) { activities.removeAll { it.get() == null || it.get() === activity } }
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
