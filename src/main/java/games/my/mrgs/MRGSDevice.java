package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.utils.optional.Consumer;

/**
 * What the SDK reports of the device: its ids, system, screen, memory, locale and network. The
 * work is done by DeviceImpl.
 */
public abstract class MRGSDevice {

    private static volatile MRGSDevice instance;

    @NonNull
    public static MRGSDevice getInstance() {
        if (instance == null) {
            synchronized (MRGSDevice.class) {
                if (instance == null) {
                    instance = new DeviceImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The device's OpenUDID, the same across restarts; on the caller's thread when known, else
     * on the UI thread for a UI-thread caller.
     */
    public abstract void getOpenUDID(@NonNull Consumer<String> callback);

    @Nullable
    public abstract String getAndroidId();

    @NonNull
    public abstract String getCountry();

    @NonNull
    public abstract String getLanguage();

    @NonNull
    public abstract String getTimeZone();

    /**
     * 0: no network, 1: mobile, 2: Wi-Fi or another network.
     */
    public abstract int getReachability();

    @NonNull
    public abstract String getSystemName();

    @NonNull
    public abstract String getSystemVersion();

    @NonNull
    public abstract String getName();

    @NonNull
    public abstract String getModel();

    public abstract long getHwMemoryMax();

    public abstract long getHwMemoryUse();

    public abstract int getScreenWidth();

    public abstract int getScreenHeight();

    public abstract int getApplicationWidth();

    public abstract int getApplicationHeight();

    public abstract float getScreenScaleDensity();

    public abstract float getScreenDpiX();

    public abstract float getScreenDpiY();

    @NonNull
    public abstract String getPlatform();

    @NonNull
    public abstract String getCarrier();

    public abstract boolean isRooted();
}
