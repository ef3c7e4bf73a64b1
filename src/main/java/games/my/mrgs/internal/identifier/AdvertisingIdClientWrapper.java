/*
 * Process-wide IdClient that forwards every call to one concrete advertising-id client chosen at
 * init. getClient lazily creates the singleton without a delegate. init picks NoneIdClient when
 * anonymization is on and otherwise chooses by platform, then calls getInfo once on a background
 * thread. Until init has run, getId returns null and hasId and isAvailable return false. OpenUDID
 * checks isInitialized before asking this client for an id.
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
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.utils.ThreadUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AdvertisingIdClientWrapper implements IdClient {

    private static final String TAG = AdvertisingIdClientWrapper.class.getSimpleName();

    private static volatile AdvertisingIdClientWrapper instance;

    /**
     * Null until init; each init call replaces it.
     */
    private @Nullable IdClient idClient;

    @NonNull
    private static IdClient createInstance(MRGSPlatform platform) {
        // HUAWEI maps to HuaweiAdvertisingIdClient and FACEBOOK_CLOUD to NoneIdClient; every other
        // value, null included, maps to GoogleAdvertisingIdClient.
        if (platform == MRGSPlatform.HUAWEI) {
            return HuaweiAdvertisingIdClient.getClient();
        } else if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            return new NoneIdClient();
        }
        return GoogleAdvertisingIdClient.getClient();
    }

    @NonNull
    public static IdClient getClient() {
        // Double-checked locking on the class object, paired with the volatile field, creates at
        // most one instance.
        if (instance == null) {
            synchronized (AdvertisingIdClientWrapper.class) {
                if (instance == null) {
                    instance = new AdvertisingIdClientWrapper();
                }
            }
        }
        return instance;
    }

    public static void init(@NonNull MRGSPlatform platform, boolean isAnonymizationEnabled) {
        MRGSLog.function();
        // The cast holds because getClient only ever creates an AdvertisingIdClientWrapper.
        final AdvertisingIdClientWrapper client = (AdvertisingIdClientWrapper) getClient();
        // Anonymization takes precedence over the platform choice.
        client.idClient = isAnonymizationEnabled ? new NoneIdClient() : createInstance(platform);
        client.update();
    }

    public static boolean isInitialized() {
        return ((AdvertisingIdClientWrapper) getClient()).idClient != null;
    }

    @VisibleForTesting
    AdvertisingIdClientWrapper() { }
    @VisibleForTesting
    AdvertisingIdClientWrapper(@Nullable IdClient idClient) {
        this.idClient = idClient;
    }

    private void update() {
        // Runs on a background thread because getInfo is a blocking worker-thread call; its
        // returned Info is discarded.
        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MRGService.getAppContext();
                    getInfo(context);
                } catch (Throwable throwable) {
                    MRGSLog.vp(TAG + "couldn't update, cause: " + throwable.getMessage());
                }
            }
        });
    }

    @Nullable
    @Override
    public String getId() {
        return idClient != null ? idClient.getId() : null;
    }

    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        // Requires a prior init; unlike the other methods, this one has no null check on the
        // delegate.
        return idClient.getInfo(context);
    }

    @Override
    public boolean hasId() {
        return idClient != null && idClient.hasId();
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        return idClient != null && idClient.isAvailable(context);
    }
}
