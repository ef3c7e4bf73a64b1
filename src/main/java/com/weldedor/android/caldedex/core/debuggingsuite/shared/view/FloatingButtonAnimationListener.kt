/*
 * Animator listener that makes the target view visible when an animation starts and, when it ends,
 * starts the FloatingButton close timer for that view in its group.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

internal class FloatingButtonAnimationListener(
    private val targetView: View,
    private val button: FloatingButton,
    private val group: ViewGroup
): AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        button.runCloseTimeOut(group, targetView)
    }

    override fun onAnimationStart(animation: Animator) {
        targetView.visibility = View.VISIBLE
    }
}
