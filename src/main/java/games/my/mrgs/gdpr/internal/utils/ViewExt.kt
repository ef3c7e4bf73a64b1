/*
 * View helpers. show and hide toggle visibility, and GONE also frees the view's layout space.
 * applyFullScreenMode hides the system bars of a dialog fragment's window.
 */
package games.my.mrgs.gdpr.internal.utils

import android.app.DialogFragment
import android.view.View
import androidx.annotation.RestrictTo
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.show() {
    visibility = View.VISIBLE
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun View.hide() {
    visibility = View.GONE
}

/**
 * Hides the system bars over the dialog's window; they come back for a while on a swipe.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun applyFullScreenMode(fragment: DialogFragment) {
    // Returns without effect until the fragment's dialog and its window exist, so it only works
    // after the dialog is created.
    val window = fragment.dialog?.window ?: return
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    controller.hide(WindowInsetsCompat.Type.systemBars())
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}
