/*
 * Shows one floating button on the right edge of an activity's window, with an optional indicator
 * image; clicking it runs a callback and removes it, and with auto-dismiss it slides off and is
 * removed five seconds after the last show. The showing flag, the weak references to the button
 * and its host group, and the close job all live in the companion object, so every instance shares
 * them. showIn either refreshes a live button already on the same activity's root or clears stale
 * state and inflates a new one. removeView is the single exit that clears all of that shared
 * state.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.drabenex.caldedex.core.R
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FloatingButton{

    /**
     * Main dispatcher, so the timer coroutine may touch views and start the animator.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    internal fun showIn(activity: Activity, layoutRes: Int, autoDismiss: Boolean = true, indicatorRes: Int? = null, onDismiss: () -> Unit) {
        val packageName = activity.javaClass.name
        // The button is never shown on activities whose class name contains the suite's own
        // package.
        if (packageName.contains("com.weldedor.android.caldedex.core.debuggingsuite")) return

        // Either reference yields null once its view has been garbage collected.
        val existingButton = floatingView?.get()
        val existingGroup = hostGroup?.get()

        if (showing.get()){
            // A button that is detached, was garbage collected or sits on another activity leaves
            // stale state, so it is removed, the timer and flag are reset and a new one is built.
            if (existingButton != null && existingGroup != null && existingButton.isAttachedToWindow &&
                existingGroup === activity.findViewById<View>(android.R.id.content)?.rootView) {
                updateExistingButton(existingGroup, existingButton, autoDismiss, indicatorRes, onDismiss)
                return
            } else {
                if (existingButton != null) existingGroup?.removeView(existingButton)
                closeJob?.cancel()
                closeJob = null
                showing.set(false)
            }
        }

        showing.set(true)
        // The content view's rootView is the window's top view, so the button sits above the
        // activity's layout; the !! throws if the activity has no content view.
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)!!.rootView as ViewGroup
        val inflater = LayoutInflater.from(activity)
        // With attachToRoot false, inflate returns the button itself rather than the root, and it
        // is added below with explicit params.
        val button = inflater.inflate(layoutRes, rootView, false)

        indicatorRes?.let {
            // If the layout has no view with this id, indicatorRes is ignored.
            val indicator = button.findViewById<ImageView>(R.id.healthCheckIndicator)
            indicator?.let {
                indicator.setImageResource(indicatorRes)
                indicator.visibility = View.VISIBLE
            }
        }

        button.setOnClickListener {
            onDismiss()
            removeView(rootView, button)
        }

        button.visibility = View.INVISIBLE
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        // Pushes the vertically centred button down by a quarter of the root height, e.g. 2000 px
        // gives a 500 px margin; the height is 0 if the root has not been laid out yet.
        layoutParams.topMargin = rootView.height / 4
        rootView.addView(button, layoutParams)

        button.visibility = View.VISIBLE

        // Weak references keep the shared companion from holding the activity's views alive.
        floatingView = WeakReference(button)
        hostGroup = WeakReference(rootView)

        if (autoDismiss) {
            runCloseTimeOut(rootView, button)
        } else {
            // Without auto-dismiss, any earlier timer is dropped so the button stays until
            // clicked.
            closeJob?.cancel()
            closeJob = null
        }
    }

    private fun updateExistingButton(
        rootView: ViewGroup,
        button: View,
        autoDismiss: Boolean,
        indicatorRes: Int?,
        onDismiss: () -> Unit
    ) {
        indicatorRes?.let {
            val indicator = button.findViewById<ImageView>(R.id.healthCheckIndicator)
            indicator?.let {
                indicator.setImageResource(indicatorRes)
                indicator.visibility = View.VISIBLE
            }
        }

        // Replacing the listener means only the latest onDismiss runs on click.
        button.setOnClickListener {
            onDismiss()
            removeView(rootView, button)
        }

        // Reset the existing close timer
        closeJob?.cancel()
        closeJob = null

        // When auto-dismiss is off, the timer stays cancelled after the reset above.
        if (autoDismiss) {
            runCloseTimeOut(rootView, button)
        }
    }

    /**
     * Reached from a click and from the end of the slide-out; resetting everything here lets the
     * next showIn build a fresh button.
     */
    private fun removeView(rootView: ViewGroup, button: View) {
        rootView.removeView(button)
        closeJob?.cancel()
        closeJob = null
        floatingView = null
        hostGroup = null
        showing.set(false)
    }

    companion object {
        private val showing = AtomicBoolean(false)
        private var floatingView: WeakReference<View>? = null
        private var closeJob: Job? = null
        private var hostGroup: WeakReference<ViewGroup>? = null
    }

    internal fun runCloseTimeOut(rootView: ViewGroup, button: View) {
        // Overwrites closeJob, so callers cancel any previous job first.
        closeJob = scope.launch {
            delay(5_000)
            // Slides the button right by its own width, e.g. 0 to 120 px for a 120 px button,
            // moving it past the right edge in 300 ms with acceleration.
            val animator = ObjectAnimator.ofFloat(button, "translationX", 0f, button.width.toFloat())
            animator.duration = 300
            animator.interpolator = AccelerateInterpolator()

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(rootView, button)
                }
            })
            animator.start()
        }
    }
}
