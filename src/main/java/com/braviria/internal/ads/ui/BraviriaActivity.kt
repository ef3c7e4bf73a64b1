/*
 * Hosts a fragment named by class in the intent's "extras" bundle and applies the window settings
 * passed beside it. The nested "data" bundle becomes the fragment's arguments and also carries a
 * ResultReceiver that reports a failed super.onCreate. A fragment is added only when the fragment
 * manager holds none, so a recreated activity keeps its restored fragment instead of stacking a
 * second one.
 */
package com.braviria.internal.ads.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.braviria.Braviria
import com.braviria.R
import com.braviria.internal.ActivityOnCreateException
import com.braviria.internal.ConnectivityResolver
import com.braviria.internal.FlagParcelable
import com.braviria.internal.Logger2

/**
 * Activity that hosts the fragment named in its intent extras and applies
 * the window settings passed along with it.
 */
internal class BraviriaActivity : AppCompatActivity(R.layout.braviria_activity_layout) {

    /**
     * Lazy, so the intent is read only when a failure must be reported; null when any nested extra
     * is absent.
     */
    private val callbackProvider by lazy { getCallback(this@BraviriaActivity) }

    @Suppress("TooGenericExceptionCaught")
    override fun onCreate(savedInstanceState: Bundle?) {
        // If super.onCreate throws, the wrapped error is sent under key "error" with result code 3
        // to the caller's receiver, if present, and the activity finishes before any window or
        // fragment setup.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            Logger2.ADS.error(e) {
                "Couldn't call super#onCreate in BraviriaActivity"
            }
            val error = ActivityOnCreateException(e)
            val resultData = Bundle()
            resultData.putSerializable("error", error)
            callbackProvider?.send(
                3,
                resultData,
            )
            finish()
            return
        }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        )

        if (!Braviria.instance.isInitialized()) {
            // Nothing can be shown while the SDK is not initialized
            finish()
            return
        }

        // Cutout mode exists only from API 28; short-edges mode lets the content extend into the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes?.let {
                it.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        if (supportFragmentManager.fragments.isEmpty()) {
            try {
                // A missing extras bundle or fragment name, or an unknown class name, throws here
                // and reaches the catch below, which logs and finishes the activity.
                val extras = intent.getBundleExtra("extras")
                    ?: throw IllegalStateException("Extras cannot be null")
                val fragmentName = extras.getString("fragment")
                    ?: throw IllegalStateException("Fragment cannot be null")
                @Suppress("UNCHECKED_CAST")
                val fragmentClass = Class.forName(fragmentName) as Class<out Fragment>
                val data = extras.getBundle("data")
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.content_frame, fragmentClass, data)
                    .commit()
            } catch (e: Exception) {
                Logger2.ADS.error(e) { "Couldn't start BraviriaActivity" }
                finish()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Reapplied on every focus gain, and only when "activity_settings" holds a FlagParcelable;
        // any other or absent value leaves the window unchanged.
        if (hasFocus) {
            val config =
                intent
                    .getBundleExtra("extras")
                    ?.getParcelable<Parcelable>("activity_settings")

            if (config is FlagParcelable) {
                ConnectivityResolver.applyWindowSettings(window, config.enabled)
            }
        }
    }

    private companion object {
        inline fun getCallback(

            activity: BraviriaActivity,

        ): ResultReceiver? {

            // Any missing level throws, through !! or requireNotNull, and the catch turns that
            // into null, so the caller needs only a null check.
            return try {
                requireNotNull(
                    activity.intent
                        .getBundleExtra("extras")!!
                        .getBundle("data")!!
                        .getParcelable<ResultReceiver>("callback"),
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
