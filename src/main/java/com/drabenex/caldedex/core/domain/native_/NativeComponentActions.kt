package com.drabenex.caldedex.core.domain.native_

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** Applies a [NativeComponentAction] to a component's view; a view the layout doesn't have is skipped. */
internal object NativeComponentActions {
    fun apply(action: NativeComponentAction, view: View?) {
        when (action) {
            // Clearing empties what the view shows: a label's text, an image, a content view's children.
            NativeComponentAction.CLEAR -> when (view) {
                is TextView -> view.text = ""
                is ImageView -> view.setImageDrawable(null)
                is ViewGroup -> view.removeAllViews()
            }
            NativeComponentAction.HIDE -> view?.visibility = View.INVISIBLE
            NativeComponentAction.GONE -> view?.visibility = View.GONE
        }
    }
}
