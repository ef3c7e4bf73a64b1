/*
 * Holds a single process-wide wrapper that delegates to one vendor ID client chosen by platform:
 * Google for ANDROID, Huawei for HUAWEI, and a NoneIdClient for other platforms or when disabled.
 * init picks the delegate and starts a background fetch of its info. Until init runs, getId
 * returns null and hasId and isAvailable return false.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VendorIdClientWrapper implements IdClient {

    private static final String TAG = "VendorIdClientWrapper";

    private static VendorIdClientWrapper instance;

    @Nullable
    private IdClient vendorIdClient;

    @NonNull
    private static IdClient createInstance(@NonNull MRGSPlatform platform) {
        if (platform == MRGSPlatform.ANDROID) {
            return GoogleVendorIdClient.getClient();
        } else if (platform == MRGSPlatform.HUAWEI) {
            return HuaweiVendorIdClient.getClient();
        }

        return new NoneIdClient();
    }

    @NonNull
    public static IdClient getClient() {
        VendorIdClientWrapper i = instance;
        if (i == null) {
            synchronized (VendorIdClientWrapper.class) {
                i = instance;
                if (i == null) {
                    i = new VendorIdClientWrapper();
                    instance = i;
                }
            }
        }

        return i;
    }

    /**
     * Calling init again replaces the delegate and triggers a fresh background getInfo.
     */
    public static void init(@NonNull MRGSPlatform platform, boolean isDisabled) {
        MRGSLog.function();

        VendorIdClientWrapper wrapper = (VendorIdClientWrapper) VendorIdClientWrapper.getClient();

        wrapper.vendorIdClient = isDisabled ? new NoneIdClient() : createInstance(platform);
        wrapper.update();
    }

    /**
     * True once init has set a delegate, including the NoneIdClient case.
     */
    public static boolean isInitialized() {
        VendorIdClientWrapper wrapper = (VendorIdClientWrapper) VendorIdClientWrapper.getClient();
        return wrapper.vendorIdClient != null;
    }

    @VisibleForTesting
    VendorIdClientWrapper() {
    }

    /**
     * Fetches info off the calling thread so init does not block. The result is dropped here, and
     * any failure, such as a missing vendor library, is only logged.
     */
    private void update() {
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MRGService.getAppContext();
                    getInfo(context);
                } catch (Throwable th) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + th.getMessage());
                }
            }
        });
    }

    @Nullable
    @Override
    public String getId() {
        return vendorIdClient != null ? vendorIdClient.getId() : null;
    }

    /**
     * Unlike the other accessors, this does not guard against a null delegate, so it must only be
     * called after init.
     */
    @Override
    public IdClient.Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        return vendorIdClient.getInfo(context);
    }

    @Override
    public boolean hasId() {
        return vendorIdClient != null && vendorIdClient.hasId();
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return vendorIdClient != null && vendorIdClient.isAvailable(context);
    }

    /**
     * Lets tests inject a delegate without going through init.
     */
    @VisibleForTesting
    VendorIdClientWrapper(@Nullable IdClient client) {
        vendorIdClient = client;
    }
}
