/*
 * Fetches the device's geo-IP information in the background and caches a successful result,
 * sharing one request among all callers that ask while it is in flight. The public fetchGeoIpInfo
 * answers from the cache on the UI thread. Otherwise it queues the callback under the callbacks
 * lock and starts fetchCountyInternal if no request is running. The background task runs the
 * retrying private fetchGeoIpInfo and stores the result in the volatile cache. It then swaps out
 * the queue under the same lock and delivers the result to every queued callback on the UI thread.
 */
package games.my.mrgs.internal;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GeoIpInfoFetcher {
    /**
     * Process-wide instance that owns the cache and the pending queue, so all callers must go
     * through getDefault to share them.
     */
    private static final GeoIpInfoFetcher DEFAULT = new GeoIpInfoFetcher();
    private final static String TAG = GeoIpInfoFetcher.class.getSimpleName();

    /**
     * Tries are counted from 0 and retried while below 3, so one request makes at most four
     * attempts.
     */
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(3);

    private static final int ERROR_NO_INTERNET_CONNECTION = -109;
    private static final int ERROR_UNKNOWN = -111;

    /**
     * Null until a fetch succeeds; a failed fetch writes null back, so the next call starts a new
     * request.
     */
    private volatile GeoIpInfo geoIpInfo = null;
    private final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks = new ArrayList<>();
    /**
     * In the shown code it is read and written only while holding the callbacks lock; it stays
     * true from the first queued callback until the background task drains the queue.
     */
    private volatile boolean isRunning = false;

    private GeoIpInfoFetcher() {}

    @NonNull
    public static GeoIpInfoFetcher getDefault() {
        return DEFAULT;
    }

    private void notifyCallbacks(@Nullable final MRGSGeoIpInfo geoIpInfo,
                                 @Nullable final MRGSError error,
                                 @NonNull final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> callbacks) {
        // Receives a private snapshot, so the loop runs on the UI thread without holding the
        // callbacks lock.
        MRGSThreadUtil.runOnUiThread(() -> {
            for (final BiConsumer<MRGSGeoIpInfo, MRGSError> callback: callbacks) {
                callback.accept(geoIpInfo, error);
            }
        });
    }

    public void fetchGeoIpInfo(@NonNull final BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSLog.function();
        if (geoIpInfo != null) {
            // Passes the cached instance itself, whereas batch notifications pass a copy.
            MRGSThreadUtil.runOnUiThread(() -> callback.accept(geoIpInfo, null));
        } else {
            synchronized (callbacks) {
                callbacks.add(callback);
                // Only the first caller while idle launches a request; later callers just wait in
                // the list.
                if (!isRunning) {
                    isRunning = true;
                    fetchCountyInternal();
                }
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    private Pair<GeoIpInfo, MRGSError> fetchGeoIpInfo(final long delay, final int nthTry) {
        // Checked on every attempt before sleeping; with no network the method returns at once
        // without retrying.
        if (!DeviceUtils.isNetworkAvailable()) {
            MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: network connection unavailable.");
            return new Pair<>(null, new MRGSError(ERROR_NO_INTERNET_CONNECTION, "No internet connection."));
        }

        try {
            // The wait grows linearly with the attempt number: with the 3000 ms delay, attempts 0
            // to 3 wait 0, 3000, 6000 and 9000 ms.
            Thread.sleep(nthTry * delay);
            final MRGServiceImpl mrgService = (MRGServiceImpl) MRGService.getInstance();
            final HostProvider hostProvider = HostProvider.getInstance();
            final MRGSRestClient restClient = new MRGSRestClient(mrgService.getHost().getGEO(), hostProvider);
            restClient.setConnectionTimeout(5000);
            restClient.setSocketTimeout(5000);
            restClient.Execute(MRGSRestClient.RequestMethod.GET);
            if (restClient.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final String response = restClient.getResponse();
                // An empty body returns an error directly and is not retried, because nothing is
                // thrown.
                if (MRGSStringUtils.isEmpty(response)) {
                    MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: The response is empty.");
                    return new Pair<>(null, new MRGSError(ERROR_UNKNOWN, "Response is empty."));
                } else {
                    MRGSLog.d(TAG + " fetching GeoIpInfo result: " + response);
                    return new Pair<>(new GeoIpInfo(response), null);
                }
            } else {
                final int responseCode = restClient.getResponseCode();
                final String responseMessage = restClient.getErrorMessage();
                // Thrown so that a non-200 answer falls into the catch below and is retried like a
                // connection or JSON parse error.
                throw new IOException("status code: " + responseCode + " reason phrase: " + responseMessage);
            }
        } catch (final Throwable th) {
            MRGSLog.error(TAG + " Couldn't fetch GeoIpInfo cause: " + th.getMessage(), th);
            if (nthTry < MAX_TRIES) {
                MRGSLog.d(TAG +  " retry fetch GeoIpInfo.");
                // Recursion depth is bounded by MAX_TRIES; after the last attempt, that failure's
                // message becomes the error text.
                return fetchGeoIpInfo(delay, nthTry + 1);
            }
            return new Pair<>(null, new MRGSError(ERROR_UNKNOWN, th.getMessage()));
        }
    }

    private void fetchCountyInternal() {
        ThreadUtils.invokeInBackground(() -> {
            final Pair<GeoIpInfo, MRGSError> fetchGeoIpInfoResult = fetchGeoIpInfo(RETRY_DELAY, 0);
            // Written before the lock is taken, so a caller arriving in between may already be
            // served from the new cache.
            geoIpInfo = fetchGeoIpInfoResult.first;

            final List<BiConsumer<MRGSGeoIpInfo, MRGSError>> copy;

            // Snapshot and clear under the lock, so a callback added after this point starts a
            // fresh request instead of being dropped.
            synchronized (callbacks) {
                copy= new ArrayList<>(callbacks);
                callbacks.clear();
                isRunning = false;
            }
            // One copy is made and shared by every callback in this batch; on failure the info is
            // null and the error is set.
            notifyCallbacks(geoIpInfo != null ? geoIpInfo.copy() : null, fetchGeoIpInfoResult.second, copy);
        });
    }
}
