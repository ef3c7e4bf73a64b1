package games.my.mrgs.internal.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import androidx.annotation.RestrictTo
import androidx.core.view.WindowCompat

/**
 * The colour and the icon tone of a system bar: dark bars have light icons over their scrim.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class SystemBarStyle private constructor(val scrim: Int, val isDark: Boolean) {
    companion object {
        @JvmStatic
        fun dark(scrim: Int) = SystemBarStyle(scrim, true)
    }
}

/**
 * Lays an activity's content out behind the system bars, which take the given styles.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object EdgeToEdge {
    @JvmStatic
    val defaultDarkScrim: Int = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    @JvmStatic
    @JvmOverloads
    fun enable(activity: Activity, statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle = statusBarStyle) {
        val window = activity.window
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = statusBarStyle.scrim
        window.navigationBarColor = navigationBarStyle.scrim
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = !statusBarStyle.isDark
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            controller.isAppearanceLightNavigationBars = !navigationBarStyle.isDark
        }
    }
}
