/*
 * Resolves one device identifier and caches it for the process. retrieveOpenUDID answers at once
 * from memory, or queues retrieveOpenUDIDInternal on a single-thread executor. That method tries,
 * in order, the stored value, an id shared by another app through MRGSOpenUdidClient, the
 * advertising id, the vendor id and finally generateDeviceId. Any id that didn't come from storage
 * is written back to OpenUDIDStorage. The callback runs on the UI thread when the request came
 * from it. setPlatform and setAnonymizationEnabled must be called first; they only affect
 * generateDeviceId.
 */
package games.my.mrgs.internal.identifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class OpenUDID {

    private static final String TAG = OpenUDID.class.getSimpleName();

    private static final String FACEBOOK_ID_KEY = "fbid";

    /**
     * A TimeoutException is retried after (retries + 1) × 3000 ms, that is 3 s, 6 s and 9 s. That
     * makes at most four getInfo calls and 18 s of sleep before giving up with null.
     */
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    private static volatile OpenUDID instance = null;

    private final OpenUDIDStorage storage;
    /**
     * A single worker thread runs requests one at a time, so concurrent callers can't each
     * generate and store a different id; later requests find openUDID already set.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Volatile so the fast path in retrieveOpenUDID sees a value set by the executor thread.
     */
    private volatile String openUDID;
    /**
     * Read only by generateDeviceIdDefault, where it skips ANDROID_ID.
     */
    boolean isAnonymizationEnabled = false;

    private @Nullable MRGSPlatform platform;

    @NonNull
    public static OpenUDID getInstance() {
        if (instance == null) {
            synchronized (OpenUDID.class) {
                if (instance == null) {
                    instance = new OpenUDID();
                }
            }
        }
        return instance;
    }

    private OpenUDID() {
        storage = new OpenUDIDStorage();
    }

    @VisibleForTesting
    OpenUDID(@NonNull OpenUDIDStorage storage) {
        this.storage = storage;
    }

    @AnyThread
    public void retrieveOpenUDID(@NonNull Context context, @NonNull Consumer<String> callback) {
        if (openUDID != null) {
            // On the fast path the callback runs synchronously on the caller's thread, unlike the
            // queued path.
            callback.accept(openUDID);
        } else {
            retrieveOpenUDIDInternal(context, callback);
        }
    }

    public void setAnonymizationEnabled(boolean anonymizationEnabled) {
        isAnonymizationEnabled = anonymizationEnabled;
    }

    public void setPlatform(@Nullable MRGSPlatform platform) {
        this.platform = platform;
    }

    private void delegateResult(@NonNull Consumer<String> result, @Nullable String id, boolean isMain) {
        // isMain is captured by the caller; checked on the executor thread it would always be
        // false.
        if (isMain) {
            MRGSThreadUtil.invokeInUiThread(() -> result.accept(id));
        } else {
            result.accept(id);
        }
    }

    /**
     * Retrieve OpenUDID from:
     * 1. OpenUDIDStorage — storage
     * 2. MRGSOpenUdidClient — udid shared by another application
     * 3. AdvertisingIdClientWrapper — if get was success, then will be saved.
     * 4. VendorIdClientWrapper — if get was success, then will be saved.
     * 5. generateDeviceId — if all previous step will be failed, then this id will be saved.
     *
     * @param context of application
     * @param result result, id will be null only if MRGService will not be initialized.
     * Result will be returned on UI thread if called from it.
     */
    private void retrieveOpenUDIDInternal(
            @NonNull Context context,
            @NonNull Consumer<String> result) {
        // Captured before submitting because the task runs on the executor thread.
        final boolean isMain = MRGSThreadUtil.isMainThread();

        executor.submit(() -> {
            // Checked again here because an earlier queued task may already have resolved the id.
            if (openUDID != null) {
                delegateResult(result, openUDID, isMain);
                return;
            }

            String value = storage.getOpenUDID();
            // A stored value from INVALID_IDS is ignored; the chain continues and the chosen id
            // overwrites it.
            if (value != null && !IdClient.INVALID_IDS.contains(value)) {
                openUDID = value;

                MRGSLog.d(TAG + "#retrieveOpenUDID, was restored from storage: " + openUDID);

                delegateResult(result, openUDID, isMain);
                return;
            }

            // Try to get UDID from another application
            try {
                MRGSOpenUdidClient client = MRGSOpenUdidClient.getClient(context);
                if (client.isServiceAvailable()) {
                    // An empty shared id, an unavailable service or any Throwable from the client
                    // all fall through to the advertising-id step.
                    String anotherUDID = client.getOpeUDIDIBlocking();
                    if (MRGSStringUtils.isNotEmpty(anotherUDID)) {
                        MRGSLog.d(TAG + "#retrieveOpenUDID, got UDID from another application");
                        openUDID = anotherUDID;
                        // save udid to storage
                        storage.setOpenUDID(openUDID);
                        // return result
                        delegateResult(result, openUDID, isMain);
                        return;
                    }
                } else {
                    MRGSLog.d(TAG + "#retrieveOpenUDID, shared udid service is not available.");
                }
            } catch (Throwable throwable) {
                MRGSLog.d(TAG + "#retrieveOpenUDID, get shared udid failed, cause: " + throwable);
            }

            // Both wrappers need init. Otherwise the callback gets null and nothing is stored, so
            // openUDID stays null and the next request retries the whole chain.
            if (!AdvertisingIdClientWrapper.isInitialized()
                    || !VendorIdClientWrapper.isInitialized()) {
                MRGSLog.error(TAG + "#retrieveOpenUDID, return null, because MRGService wasn't initialized");
                delegateResult(result, null, isMain);
                return;
            }

            final String idFromAdvertisingId = tryRetrieveInfo(
                    context,
                    AdvertisingIdClientWrapper.getClient(),
                    0);

            // A null, empty or listed-invalid advertising id moves on to the vendor id, and the
            // same test on that value decides whether to generate one.
            if (MRGSStringUtils.isNotEmpty(idFromAdvertisingId)
                    && !IdClient.INVALID_IDS.contains(idFromAdvertisingId)) {

                openUDID = idFromAdvertisingId;

                MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from advertising id: " + openUDID);
            } else {
                final String idFromVendorId = tryRetrieveInfo(
                        context,
                        VendorIdClientWrapper.getClient(),
                        0);

                if (MRGSStringUtils.isNotEmpty(idFromVendorId)
                        && !IdClient.INVALID_IDS.contains(idFromVendorId)){
                    openUDID = idFromVendorId;
                    MRGSLog.vp(TAG + "#retrieveOpenUDID, was set from vendor id: " + openUDID);
                } else {
                    openUDID = generateDeviceId(context);
                    MRGSLog.d(TAG + "#retrieveOpenUDID, was set from device id: " + openUDID);
                }
            }
            // Reached from all three branches above, so whichever id was chosen is persisted
            // before the callback.
            storage.setOpenUDID(openUDID);
            delegateResult(result, openUDID, isMain);
        });
    }

    // null is returned when the id couldn't be retrieved
    @VisibleForTesting
    @Nullable
    String tryRetrieveInfo(@NonNull Context context, @NonNull IdClient idClient, int retries) {
        String name = idClient.getClass().getSimpleName();
        try {
            IdClient.Info info = idClient.getInfo(context);
            // The id may be null; callers check for emptiness themselves.
            return info.getId();
        } catch (TimeoutException e) {
            // With retries = 2 this sleeps 9 s and calls itself with 3; a further timeout then
            // fails this test and returns null.
            if (retries < MAX_TRIES) {
                MRGSThreadUtil.sleepSilently((retries + 1) * RETRY_DELAY);
                return tryRetrieveInfo(context, idClient, retries + 1);
            } else {
                MRGSLog.error(name + " Couldn't retrieve id, because of timeout", e);
                return null;
            }
        } catch (NoClassDefFoundError e) {
            MRGSLog.error(name + " don't have dependencies", e);
            return null;
        } catch (Exception e) {
            MRGSLog.error(name + " Couldn't retrieve id", e);
            return null;
        }
    }

    @VisibleForTesting
    void setUDID(@Nullable String openUDID) {
        this.openUDID = openUDID;
    }

    @NonNull
    @VisibleForTesting
    String generateDeviceId(@NonNull Context context) {
        // A null platform uses the default path.
        if (platform == MRGSPlatform.FACEBOOK_CLOUD) {
            return generateDeviceIdFacebookCloud();
        } else {
            return generateDeviceIdDefault(context);
        }
    }

    // random uuid  from MRGS storage for facebook platform
    @NonNull
    private String generateDeviceIdFacebookCloud() {
   		String openUDID = MRGS.getUserDefaults(FACEBOOK_ID_KEY, null);
      	// Generated once, stored under FACEBOOK_ID_KEY and reused afterwards, so the id only
      	// changes if that stored value is cleared.
      	if (openUDID == null) {
            openUDID = UUID.randomUUID().toString();
            MRGS.setUserDefaults(FACEBOOK_ID_KEY, openUDID);
      }
      return openUDID;
   	}

   	// stored id -> android_id -> MediaDrm id -> random uuid, saved to MRGS storage
    @NonNull
    public String generateDeviceIdDefault(@NonNull Context context) {
        String openUDID = MRGS.getUserDefaults("OpenUdid", null);
        // An id generated earlier is reused, so repeated calls return the same value.
        if (MRGSStringUtils.isNotEmpty(openUDID)) {
            return openUDID;
        }

    	//First try ANDROID_ID
      	if (!isAnonymizationEnabled) {
            String anId = getAndroidId(context);
            final String INVALID_ANDROID_ID = "9774d56d682e549c";
            // Rejects one specific value and anything shorter than 15 characters; for example, the
            // "" produced for a missing ANDROID_ID has length 0 and is skipped.
            if (!anId.equals(INVALID_ANDROID_ID) && anId.length() >= 15) {
                openUDID = anId;
            }
        }

      	if (MRGSStringUtils.isEmpty(openUDID)) {
            // Returns null on any error, which leads to the random UUID below.
            openUDID = generateDrmDeviceId(); // get WIDEVINE_DEVICE_UNIQUE_ID
         }

      	// The random UUID is the last resort; because it is stored under "OpenUdid", later calls
      	// return it rather than a new one.
      	if (MRGSStringUtils.isEmpty(openUDID)) {
            openUDID = UUID.randomUUID().toString();
        }

        MRGS.setUserDefaults("OpenUdid", openUDID);
        return openUDID;
    }

    // return WIDEVINE_DEVICE_UNIQUE_ID as a UUID
    @SuppressWarnings("deprecation")
    @Nullable
    private String generateDrmDeviceId() {
        MediaDrm mediaDrm = null;
        try {
            final UUID WIDEVINE_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            if (Build.VERSION.SDK_INT >= 28) {
                byte[] wideVineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                // A name-based UUID derived from the property bytes; the same bytes always give
                // the same string.
                String result =  UUID.nameUUIDFromBytes(wideVineId).toString();
                return result;
            } else {
                byte[] wideVineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                return UUID.nameUUIDFromBytes(wideVineId).toString();
            }
        }
        catch (Exception e) {
            // Any failure, such as the DRM scheme being unsupported, yields null so the caller
            // falls back.
            MRGSLog.error("Couldn't generate device id with MediaDrm, cause: " + e);
            return null;
        } finally {
            // Released in finally so the MediaDrm object is freed whether the id was read or an
            // exception was thrown.
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT >= 28) {
                   mediaDrm.release();
                } else {
                   mediaDrm.release();
                }
            }
        }
    }

    @NonNull
    @SuppressLint("HardwareIds")
    private String getAndroidId(@NonNull Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null setting becomes "", so the caller's equals and length checks run without a null
        // test and reject it.
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }
}
