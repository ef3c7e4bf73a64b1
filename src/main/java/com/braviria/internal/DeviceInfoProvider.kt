/*
 * Collects device, OS, locale, screen, memory, network, audio and WebView facts from Android
 * system services for one Context. Facts that stay fixed for the process are computed once through
 * lazy delegates. Facts that change, such as free memory, orientation, volume and connectivity,
 * are read again on every call. The user agent and WebView availability are cached in volatile
 * fields after the first lookup. Most lookups catch their failures, log them and fall back to an
 * empty string, zero, "unknown_type" or 100.
 */
package com.braviria.internal

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager.FEATURE_TOUCHSCREEN
import android.content.res.Configuration
import android.media.AudioManager
import android.media.AudioManager.STREAM_MUSIC
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import androidx.core.content.getSystemService
import androidx.webkit.WebViewCompat
import com.braviria.BraviriaParams
import com.braviria.internal.identifier.IdProvider
import com.braviria.internal.identifier.IdProviderRegistry
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

internal class DeviceInfoProvider(
    val context: Context,
    val params: BraviriaParams,
    val idProviders: IdProviderRegistry,
    val googleStore: GoogleStore2,
) {
    @Volatile private var userAgent: String? = null
    @Volatile private var webViewAvailable: Boolean? = null

    val os = "android"

    /** The device-id providers that the SDK's modules registered, by their id's name. */
    val moduleIdProviders = mutableMapOf<String, IdProvider>()

    /**
     * Returns null when no provider is registered under that name.
     */
    fun getLastId(id: String) = moduleIdProviders[id]?.idLast

    /**
     * Returns available RAM in bytes, or 0 when ActivityManager cannot be obtained.
     */
    fun freeMemory(): Long = context.getSystemService<ActivityManager>()?.run {
        ActivityManager.MemoryInfo().also { getMemoryInfo(it) }.availMem
    } ?: 0L

    /**
     * Any orientation that is not landscape, including an undefined one, is reported as
     * "portrait".
     */
    fun getScreenOrientation() =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

    val androidVersion: String by lazy { Build.VERSION.RELEASE }

    val language: String by lazy {
        Locale.getDefault().language
    }

    /**
     * The offset is taken at the moment of first access, including any daylight saving in effect
     * then, and is not recomputed later. Each part is made absolute so the sign appears only once.
     * For example, UTC-3:30 gives offsetMins -210, hours 3 and minutes 30 (from -210 % 60 = -30),
     * so the result is "-0330". UTC+5:30 gives "+0530".
     */
    val timezoneOffset: String by lazy {
        val timezone = TimeZone.getDefault()
        val now = Date()
        val offsetMins = timezone.getOffset(now.time) / 1000 / 60
        val tzHours = abs((offsetMins / 60).toDouble()).toInt()
        val tzMins = abs(offsetMins % 60)
        String.format(
            Locale.ENGLISH,
            "%s%02d%02d",
            (if (offsetMins >= 0) "+" else "-"),
            tzHours,
            tzMins
        )
    }

    val deviceModel: String by lazy { "${Build.MANUFACTURER} ${Build.MODEL}" }

    val manufacturer: String by lazy { Build.MANUFACTURER }

    /**
     * The code reads ro.build.product through the hidden SystemProperties.get by reflection. If
     * reflection fails, or returns an empty string or Build.UNKNOWN, it uses Build.DEVICE instead.
     * An unknown device becomes an empty string.
     */
    val deviceCodeName: String by lazy {
        val result = try {
            val method = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
            method.invoke(null, "ro.build.product") as String
        } catch (t: Throwable) {
            Logger.CORE.log { "Couldn't get deviceCodeName by ro.build.product, cause: $t" }
            val device = Build.DEVICE
            if (device == Build.UNKNOWN) "" else device
        }
        if (result.isNotEmpty() && result != Build.UNKNOWN) {
            result
        } else {
            val device = Build.DEVICE
            if (device == Build.UNKNOWN) "" else device
        }
    }

    /**
     * Display metrics are read once, so height and width show the orientation at first access and
     * do not swap on later rotations.
     */
    val screenHeight: String by lazy {
        context.resources.displayMetrics.heightPixels.toString()
    }

    val screenWidth: String by lazy {
        context.resources.displayMetrics.widthPixels.toString()
    }

    val screenDensity: Float by lazy { context.resources.displayMetrics.density }

    val hasTouchscreen: Boolean by lazy {
        context.packageManager.hasSystemFeature(FEATURE_TOUCHSCREEN)
    }

    /**
     * A missing TelephonyManager or a thrown exception both give an empty string.
     */
    val networkOperatorName: String by lazy {
        try {
            val telephonyManager = context.getSystemService<TelephonyManager>()
            telephonyManager?.networkOperatorName ?: ""
        } catch (e: Exception) {
            Logger.CORE.log(e) { "Couldn't get operator name" }
            ""
        }
    }

    /**
     * "the complete MCC/MNC"
     */
    val networkOperatorPlmn: String by lazy {
        try {
            val networkOperator = context.getSystemService<TelephonyManager>()?.networkOperator
            networkOperator?.takeIf { it.isNotEmpty() }?.run {
                val mcc = substring(0, 3)
                val mnc = substring(3)
                "${mcc}_${mnc}"
            } ?: ""
        } catch (e: Exception) {
            Logger.CORE.log(e) { "Couldn't get operator plmn" }
            ""
        }
    }

    /**
     * The filesystem checks of the companion isRooted run once, on first access.
     */
    val isRooted: Boolean by lazy { isRooted() }

    /**
     * Returns total RAM in bytes, or 0 when ActivityManager is unavailable.
     */
    val totalMemory: Long by lazy {
        context.getSystemService<ActivityManager>()
            ?.run {
                val memoryInfo = ActivityManager.MemoryInfo()
                getMemoryInfo(memoryInfo)
                memoryInfo.totalMem
            } ?: 0L
    }

    /**
     * A generation label is given only when getConnectionType returns 2. Any other type, a null
     * active network or a thrown exception gives "unknown_type".
     */
    fun getNetworkType(): String =
        when (getConnectionType()) {
            2 -> {
                try {
                    when (
                        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                            .activeNetworkInfo?.subtype
                    ) {
                        // TelephonyManager network type codes
                        1, 2, 4, 7, 11, 16 -> {
                            "2G"
                        }
                        // For example, subtype 13 falls into the 4G group below, and subtype 20
                        // gives "5G".
                        3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> {
                            "3G"
                        }
                        13, 18, 19 -> {
                            "4G"
                        }
                        20 -> "5G"
                        else -> {
                            "unknown_type"
                        }
                    }
                } catch (e: Exception) {
                    Logger.CORE.warn { "Can't get cell connection type: ${e.message}" }
                    "unknown_type"
                }
            }
            else -> {
                "unknown_type"
            }
        }

    /**
     * ConnectivityResolver decides the state; without a ConnectivityManager, the type of
     * NO_CONNECTION is returned.
     */
    fun getConnectionType(): Int {
        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
        return if (cm != null) {
            ConnectivityResolver.resolve(cm).type
        } else {
            ConnectionState.NO_CONNECTION.type
        }
    }

    /**
     * The masked UI mode type maps to codes 1 to 7, and an undefined or unlisted type gives 0.
     */
    fun getUiModeType(): Int = when (
        context.resources.configuration.uiMode
            .and(Configuration.UI_MODE_TYPE_MASK)
    ) {
        Configuration.UI_MODE_TYPE_NORMAL -> 1
        Configuration.UI_MODE_TYPE_DESK -> 2
        Configuration.UI_MODE_TYPE_CAR -> 3
        Configuration.UI_MODE_TYPE_TELEVISION -> 4
        Configuration.UI_MODE_TYPE_APPLIANCE -> 5
        Configuration.UI_MODE_TYPE_WATCH -> 6
        Configuration.UI_MODE_TYPE_VR_HEADSET -> 7
        else -> 0
    }

    /**
     * This is the share of the music stream's maximum volume, cut down to a whole number. For
     * example, level 7 of 15 gives 46.66, which becomes 46. A missing AudioManager throws at the
     * !!, and like any other exception this leads to the fallback of 100.
     */
    fun getVolumePercent(): Int {
        try {
            return ContextCompat.getSystemService(context, AudioManager::class.java)!!.run {
                val maxVolume = getStreamMaxVolume(STREAM_MUSIC).toFloat()
                val currentVolume = getStreamVolume(STREAM_MUSIC).toFloat()
                ((currentVolume / maxVolume) * 100).toInt()
            }
        } catch (ex: Exception) {
            Logger.CORE.log(ex) { "Couldn't get system volume" }
        }
        return 100
    }

    /**
     * Uses double-checked locking: the volatile field is read first without the lock and read
     * again inside it. Only a successful lookup is stored, so after a failure the method returns
     * an empty string and tries again on the next call. The return inside synchronized exits the
     * whole method.
     */
    fun getUserAgent(): String {
        return userAgent ?: synchronized(this) {
            return userAgent ?: try {
                WebSettings.getDefaultUserAgent(context).also { userAgent = it }
            } catch (t: Throwable) {
                Logger.CORE.log(t) { "Couldn't get user agent" }
                null
            } ?: ""
        }
    }

    /**
     * Returns true as soon as any network reports itself connected, and false when there are no
     * networks or none are connected.
     */
    fun isNetworkConnected(): Boolean {
        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager
        val allNetworks: Array<Network> = cm.allNetworks
        allNetworks.forEach {
            val ni = cm.getNetworkInfo(it)
            if (ni != null && ni.isConnected) {
                return true
            }
        }
        return false
    }

    /**
     * The result is cached in both directions, so a false answer is never checked again. A named
     * WebView package is enough to answer true. Otherwise a CookieManager.getInstance call that
     * throws is taken to mean WebView is unavailable, and one that returns means it is available.
     */
    fun isWebViewAvailable(): Boolean {
        if (webViewAvailable != null) {
            return webViewAvailable ?: false
        } else {
            val webViewPackage = WebViewCompat.getCurrentWebViewPackage(context)
            if (webViewPackage != null && !webViewPackage.packageName.isNullOrEmpty()) {
                webViewAvailable = true
                return true
            }
            try {
                CookieManager.getInstance()
            } catch (e: Exception) {
                Logger.CORE.log(e) { "isWebViewAvailable failed" }
                webViewAvailable = false
                return false
            }
        }
        webViewAvailable = true
        return true
    }

    private companion object {
        /**
         * Looks for Superuser.apk first, then for an su file in each PATH entry, then in a fixed
         * list of directories. The fixed list is checked only when PATH is set and not empty. An
         * exception is logged and gives false.
         */
        fun isRooted(): Boolean {
            try {
                if (File("/system/app/Superuser.apk").exists()) {
                    return true
                }
                val envPath = System.getenv("PATH")
                if (!envPath.isNullOrEmpty()) {
                    // Splits PATH on colons and drops trailing empty entries.
                    val paths = envPath.split(":".toRegex())
                        .dropLastWhile(String::isEmpty)
                    if (hasSuBinary(paths.toTypedArray())) {
                        return true
                    }
                    return hasSuBinary(
                        arrayOf(
                            "/sbin/",
                            "/system/bin/",
                            "/system/xbin/",
                            "/data/local/xbin/",
                            "/data/local/bin/",
                            "/system/sd/xbin/",
                            "/system/bin/failsafe/",
                            "/data/local/"
                        )
                    )
                }
                return false
            } catch (ex: Exception) {
                Logger.CORE.log(null) { "Couldn't check whether device is rooted" }
            }
            return false
        }

        /**
         * Adds a trailing slash when it is missing before appending su. For example, "/system/bin"
         * is checked as "/system/bin/su". The result is true when any listed location holds that
         * file.
         */
        fun hasSuBinary(pathList: Array<String>) = pathList.find {
            val query = (if (it.endsWith("/")) it else "$it/") + "su"
            File(query).exists()
        } != null
    }
}
