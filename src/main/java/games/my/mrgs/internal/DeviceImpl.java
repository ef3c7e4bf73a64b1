/*
 * Answers the MRGSDevice queries from Android system services, Build fields, the default Locale
 * and TimeZone, and the Java runtime. Most queries read the service's application context on each
 * call. When that context is absent, they return a neutral value: null, 0, an empty string or
 * empty metrics. Two values are cached in volatile fields: the OpenUDID, kept once retrieved, and
 * the memory in use, measured on first read or by updateHwMemoryUse. Screen size comes from the
 * real display metrics, while application size, density and dpi come from the resources' metrics.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.utils.optional.Consumer;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device as Android tells it. The OpenUDID comes from OpenUDID and is kept once known.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DeviceImpl extends MRGSDevice {

    @Nullable
    private volatile String deviceId;
    /**
     * Zero means not yet measured, and getHwMemoryUse measures when it sees that value.
     */
    private volatile long hwMemoryUse;

    @Override
    public void getOpenUDID(@NonNull Consumer<String> callback) {
        final Context context = MRGService.getAppContext();
        if (context == null) {
            MRGSLog.error("MRGSDevice#getOpenUDID: context is null, MRGService wasn't initialised");
            // The callback still fires, with null, so a caller without a context still gets an
            // answer.
            callback.accept(null);
            return;
        }
        OpenUDID.getInstance().retrieveOpenUDID(context, id -> {
            // A null id leaves any earlier id in place, but the callback still receives the null.
            if (id != null) {
                deviceId = id;
            }
            callback.accept(id);
        });
    }

    /**
     * The OpenUDID once it is known, else null.
     */
    @Nullable
    public String getDeviceId() {
        return deviceId;
    }

    @Nullable
    @Override
    public String getAndroidId() {
        final Context context = MRGService.getAppContext();
        // Read fresh from secure settings on each call; null without a context.
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @NonNull
    @Override
    public String getCountry() {
        // The default locale's country code, which is empty when the locale names no country.
        return Locale.getDefault().getCountry();
    }

    @NonNull
    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @NonNull
    @Override
    public String getTimeZone() {
        // The zone's ID string, such as Europe/Berlin, not an offset.
        return TimeZone.getDefault().getID();
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getReachability() {
        // Returns 0 for no context, no connection or any failure, and 1 for a mobile network. Any
        // other connected type gives 2; for example, Wi-Fi is not TYPE_MOBILE, so it gives 2.
        final Context context = MRGService.getAppContext();
        if (context == null) {
            return 0;
        }
        // Catches Throwable because the lookup can throw, for example a SecurityException when the
        // network-state permission is missing.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return 0;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
        } catch (Throwable t) {
            MRGSLog.error("MRGSDevice#getReachability failed", t);
            return 0;
        }
    }

    @NonNull
    @Override
    public String getSystemName() {
        return "Android";
    }

    @NonNull
    @Override
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @NonNull
    @Override
    public String getName() {
        // Build.DEVICE is the device's design name, not the name the user sees.
        return Build.DEVICE;
    }

    @NonNull
    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public long getHwMemoryMax() {
        // The largest heap this process may grow to, in bytes.
        return Runtime.getRuntime().maxMemory();
    }

    @Override
    public long getHwMemoryUse() {
        // A measured value is kept, so repeated calls return the same figure until
        // updateHwMemoryUse runs again.
        if (hwMemoryUse == 0) {
            updateHwMemoryUse();
        }
        return hwMemoryUse;
    }

    /**
     * Measures the memory in use now; getHwMemoryUse gives it until the next update.
     */
    public void updateHwMemoryUse() {
        Runtime runtime = Runtime.getRuntime();
        // Allocated heap minus its free part gives the bytes in use; for example, 64 MB total with
        // 24 MB free gives 40 MB.
        hwMemoryUse = runtime.totalMemory() - runtime.freeMemory();
    }

    @SuppressWarnings("deprecation")
    @NonNull
    private DisplayMetrics screenMetrics() {
        // A fresh DisplayMetrics has zero sizes, so without a context or window service the width
        // and height read 0.
        DisplayMetrics metrics = new DisplayMetrics();
        final Context context = MRGService.getAppContext();
        if (context != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                // Real metrics cover the whole display, including areas such as the system bars.
                manager.getDefaultDisplay().getRealMetrics(metrics);
            }
        }
        return metrics;
    }

    @NonNull
    private DisplayMetrics applicationMetrics() {
        final Context context = MRGService.getAppContext();
        // These metrics carry density and dpi, and their size can be smaller than the real screen
        // size because system decorations are left out.
        return context != null ? context.getResources().getDisplayMetrics() : new DisplayMetrics();
    }

    @Override
    public int getScreenWidth() {
        return screenMetrics().widthPixels;
    }

    @Override
    public int getScreenHeight() {
        return screenMetrics().heightPixels;
    }

    @Override
    public int getApplicationWidth() {
        return applicationMetrics().widthPixels;
    }

    @Override
    public int getApplicationHeight() {
        return applicationMetrics().heightPixels;
    }

    @Override
    public float getScreenScaleDensity() {
        // The scale from dp to pixels; for example, a 480-dpi screen gives 480 / 160 = 3.0.
        return applicationMetrics().density;
    }

    @Override
    public float getScreenDpiX() {
        return applicationMetrics().xdpi;
    }

    @Override
    public float getScreenDpiY() {
        return applicationMetrics().ydpi;
    }

    @NonNull
    @Override
    public String getPlatform() {
        return "Android";
    }

    @NonNull
    @Override
    public String getCarrier() {
        final Context context = MRGService.getAppContext();
        if (context == null) {
            // Empty rather than null, both without a context and when no operator name is given.
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator of the network the device is registered on, which can differ from the SIM's
        // operator when roaming.
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * True when an su binary is found in the usual places.
     */
    @Override
    public boolean isRooted() {
        // Checks only whether these paths exist, including the Superuser.apk path, and returns on
        // the first match.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
