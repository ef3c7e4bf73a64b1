/*
 * Helpers for the debugging-suite activities. One guard finishes an activity when ServiceLocator
 * reports the SDK as not initialized. Others style the action bar and status bar, open a
 * plain-text share chooser, build a conflated ticker flow, print objects as pretty-printed Gson
 * JSON and convert dp-like integers to pixels. share passes its chooser intent through
 * safeStartActivity, which returns early on a null intent.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.google.gson.GsonBuilder
import com.safedk.android.utils.Logger
import com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow

private fun getSdkInitMissingMessage(activity: Activity): String {
    return "${activity.javaClass.simpleName} opened before SDK initialization. Finishing activity."
}

/**
 * Returns false after logging and finishing the activity when the SDK is not initialized, so
 * callers should stop their setup on false. The message goes to Logcat directly and through
 * CaldeDexLogger.
 */
internal fun Activity.checkSdkInitializedOrFinish(): Boolean {
    if (!ServiceLocator.isInitialized()) {
        val message = "${javaClass.simpleName} opened before SDK initialization. Finishing activity."

        Log.e(Category.debuggingSuite.toString(), message)
        CaldeDexLogger.error(Category.debuggingSuite) { getSdkInitMissingMessage(this) }

        finish()
        return false
    }
    return true
}

@Suppress("DEPRECATION")
internal fun Activity.configureActionBar(
    @StringRes title: Int,
    homeAsUp: Boolean = false,
    showLogo: Boolean = false
) {
    actionBar?.setTitle(title)

    // The back-arrow indicator is set on every call, but it only shows when home-as-up is enabled.
    actionBar?.setHomeAsUpIndicator(R.drawable.com_weldedor_drawable_baseline_arrow_back)

    // Passing false leaves the current home-as-up setting as it is; nothing here turns it off.
    if (homeAsUp) {
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    actionBar?.setBackgroundDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                this,
                R.color.com_weldedor_color_loomit_blue
            )
        )
    )

    if (showLogo) {
        actionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setLogo(R.drawable.com_weldedor_drawable_action_bar_logo)
            setDisplayUseLogoEnabled(true)
        }
    }

    // The status bar colour is set only below API 35 (VANILLA_ICE_CREAM); from API 35 on, the
    // window is left unchanged.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        window.statusBarColor = ContextCompat.getColor(
            this,
            R.color.com_weldedor_color_loomit_blue
        )
    }
}

internal fun share(
    activity: Activity,
    title: String,
    text: String
) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, text)
        type = "text/plain"
    }

    val shareIntent = Intent.createChooser(sendIntent, title)
    safeStartActivity(activity, shareIntent)
}

/**
 * With conflate, a collector slower than the period does not queue up ticks; it receives only the
 * latest pending one.
 */
internal fun tickerFlow(
    period: Duration,
    initialDelay: Duration = Duration.ZERO
): Flow<Unit> = flow {
    // With the default zero initial delay, the first tick is emitted at once.
    delay(initialDelay)
    emit(Unit)

    // This loop never ends by itself; it stops only when the collecting coroutine is cancelled.
    while (true) {
        delay(period)
        emit(Unit)
    }
}.conflate()

/**
 * A new Gson instance is built on every call. Pretty printing makes the output multi-line and
 * indented.
 */
internal fun Any.toJsonString(): String {
    return GsonBuilder()
        .setPrettyPrinting()
        .create()
        .toJson(this)
}

internal fun Int.toPx(): Int {
    // The density comes from the system display metrics, not the activity's. For example, 16 at
    // density 2.625 gives 42.0, which becomes 42; toInt truncates, so fractions are dropped.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Starts an activity, skipping the call when the intent is null.
 */
internal fun safeStartActivity(activity: Activity, intent: Intent?) {
    // This log line runs before the null check, so it is written even when no activity is started.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
    if (intent == null) {
        return
    }
    activity.startActivity(intent)
}
