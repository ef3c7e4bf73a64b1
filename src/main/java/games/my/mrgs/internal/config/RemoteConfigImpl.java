/*
 * Holds the remote configuration in memory, keeps a copy on disk and tells registered listeners
 * when a new one arrives. updateConfig sends the request through TransferManager's service API,
 * passing the current tracking flag. uploadFinished parses the reply's "response" object into an
 * MRGSConfig. setConfig then publishes it, writes it through RemoteConfigStorage and notifies
 * listeners. getLatestConfig falls back to the stored copy while nothing has arrived in this
 * process. Failed or malformed replies are only logged, and the previous config is kept.
 */
package games.my.mrgs.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RemoteConfigImpl
              extends MRGSRemoteConfig
              implements MRGSTransferManager.MRGSTransferManagerDelegate {

    /**
     * Volatile so that the unlocked reads in getConfig, hasConfig and getLatestConfig see a value
     * published by setConfig on another thread.
     */
    @Nullable
    private volatile MRGSConfig config = null;

    private final RemoteConfigStorage storage = new RemoteConfigStorage();
    /**
     * Kept in registration order with no duplicate check, so a listener added twice is called
     * twice and needs two removals.
     */
    private final List<OnUpdateConfigListener> listeners = new ArrayList<>();

    /**
     * Read only when a request is sent, so a change applies from the next updateConfig call.
     */
    private boolean isMobTrackingEnabled = false;

    RemoteConfigImpl() { }

    @Override
    public void addOnUpdateConfigListener(@Nullable OnUpdateConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public @Nullable MRGSConfig getConfig() {
        // Memory only: unlike getLatestConfig this never reads the file, so it stays null until a
        // reply is parsed or getLatestConfig has loaded the disk copy.
        return config;
    }

    // in memory lazy cache
    @Override
    @Nullable
    public MRGSConfig getLatestConfig() {
        // Double-checked locking: the first check skips the lock once a config exists, and the
        // second, under the same lock as setConfig, makes only one thread read storage. When the
        // file is missing or unreadable the result stays null and the next call reads storage
        // again.
        MRGSConfig config = this.config;
        if (config == null) {
            synchronized (this) {
                config = this.config;
                if (config == null) {
                    config = storage.read();
                    this.config = config;
                }
            }
        }

        return config;
    }

    @Override
    public boolean hasConfig() {
        return config != null;
    }

    @Override
    public boolean removeOnUpdateConfigListener(@NonNull OnUpdateConfigListener listener) {
        return listeners.remove(listener);
    }

    public void setMobTrackingEnabled(boolean mobTrackingEnabled) {
        isMobTrackingEnabled = mobTrackingEnabled;
    }

    @Override
    public void updateConfig() {
        // Only issues the request with the current tracking flag; this method neither waits for
        // nor applies a reply.
        TransferManager.serviceApi().config(isMobTrackingEnabled);
    }

    @Override
    public void uploadFailed(MRGSMap response, String errorString, MRGSMap jsonObject) {
        // Only logs; the cached config, the file and the listeners are left untouched.
        MRGSLog.vp(TAG + " update config, failed: " + errorString);
    }

    @Override
    public void uploadFinished(String stringResponse, MRGSMap jsonObject) {
        MRGSMap response = MRGSJson.mapWithString(stringResponse);
        // A reply that doesn't parse or has no "action" key is dropped silently, without even a
        // failure log.
        if (response == null || response.valueForKey("action") == null) {
            return;
        }

        if (!response.containsKey("response")) {
            uploadFailed(null, "response is null", jsonObject);
            return;
        }

        MRGSMap configMap = (MRGSMap) response.get("response");
        // A missing key, a null value and an empty map are all reported through uploadFailed with
        // the same message.
        if (configMap == null || configMap.isEmpty()) {
            uploadFailed(null, "response is null", jsonObject);
            return;
        }

        try {
            // The map is turned back into JSON text so MRGSConfig.from can parse it; a
            // JSONException goes to uploadFailed and the old config stays.
            MRGSConfig config = MRGSConfig.from(new JSONObject(configMap.asJsonString()));
            setConfig(config);

            MRGSLog.vp(TAG + " update config, successful: " + config.getOriginalJson());
        } catch (JSONException e) {
            uploadFailed(null, e.getMessage(), jsonObject);
        }
    }

    // Private methods

    // set new config and update storage and notify listeners
    private void setConfig(@NonNull MRGSConfig config) {
        // Assign, save and notify run under the lock that getLatestConfig uses, so a lazy disk
        // read can't replace a newer server config. Saving before notifying means listeners see a
        // config that has already been persisted.
        synchronized (this) {
            this.config = config;
            saveConfig();
            notifyUpdate();
        }
    }

    private void notifyUpdate() {
        if (config != null) {
            // Iterating over a copy lets a listener add or remove listeners inside its callback
            // without breaking the loop.
            final List<OnUpdateConfigListener> copy = new ArrayList<>(listeners);

            for (OnUpdateConfigListener listener : copy) {
                listener.onConfigUpdated(config);
            }
        }
    }

    private void saveConfig() {
        if (config != null) {
            storage.write(config);
        }
    }
}
