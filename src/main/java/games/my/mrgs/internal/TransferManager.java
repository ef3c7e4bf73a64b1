/*
 * Queues HTTP requests in a shared in-memory buffer and sends them from one low-priority
 * background thread started by run(delegate), which also receives the results. The thread wakes
 * every five seconds, or earlier when sendNow signals, flushes metrics and tracker, then moves the
 * buffer into runningRequests and executes each request synchronously through the lazily built
 * RestClient. Failed persistent requests go back into the buffer. onPause persists pending and
 * in-flight requests to RequestStorage, which the thread reads back at the buffer's front on
 * start. run must precede onPause, requestAsync and any completed request, since they use the
 * fields and delegate it sets.
 */
package games.my.mrgs.internal;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSCrashReports;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.ApiUtils;
import games.my.mrgs.internal.api.Call;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.HostSwapInterceptor;
import games.my.mrgs.internal.api.HttpLoggingInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.api.MRGServiceApiImpl;
import games.my.mrgs.internal.api.RequestStorage;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.api.RetryRequestInterceptor;
import games.my.mrgs.internal.auth.AuthCenterImpl;
import games.my.mrgs.internal.auth.AuthHeaderProvider;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.internal.utils.TransferUtils;
import games.my.mrgs.metrics.MetricsCenter;
import games.my.mrgs.tracker.Tracker;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransferManager {

    /**
     * Connect and read timeouts, in seconds, for the shared RestClient.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 30;
    private static final int DEFAULT_READ_TIMEOUT = 30;

    // In normal work, TransferManager sends data every 5 seconds.
    // In background, sending continues only for 15 seconds after pause.
    private static final int SEND_INTERVAL_S = 5;
    private static final int BACKGROUND_SENDING_TIME_S = 15;

    /**
     * Volatile so that the double-checked creation in getClient publishes a fully built client to
     * other threads.
     */
    private static volatile RestClient client;
    private static MRGServiceApi serviceApi;
    private static MetricsCenter metrics;
    private static Tracker tracker;

    /**
     * Receives uploadFinished or uploadFailed for each completed request. It is set by run and
     * must be set before any request completes.
     */
    private static MRGSTransferManager.MRGSTransferManagerDelegate _delegate;
    /**
     * Requests waiting to be sent, where index 0 goes first. All access synchronizes on this list
     * itself.
     */
    private static final List<HttpRequest> _sendingBuffer = new ArrayList<>();
    /**
     * Requests taken from the buffer in the current sending pass. Each stays here until its
     * callback removes it, so a save during sending still persists it.
     */
    private static final LinkedBlockingQueue<HttpRequest> runningRequests = new LinkedBlockingQueue<>();

    /**
     * Volatile because lifecycle calls write it while the sending thread reads it.
     */
    private static volatile boolean _isPause;
    /**
     * Time of the last onPause in MRGS.timeUnix units, reset to 0 on resume.
     */
    private static long _pauseStartTimestamp;

    private static final RequestStorage storage = new RequestStorage();
    private static Thread thread;
    /**
     * Guards the sending loop. run creates it before the thread starts; it is null until then,
     * which sendNow checks.
     */
    private static ReentrantLock lock;
    private static Condition sendNowCondition;

    /**
     * Puts the request at the head of the buffer so it is sent before older ones. The insertion
     * happens later on a background thread, and null requests are ignored.
     */
    public static void addRequestFirst(final HttpRequest request) {
        if (request != null) {
            MRGSThreadUtil.invokeInBackground(() -> {
                synchronized (_sendingBuffer) {
                    _sendingBuffer.add(0, request);
                    MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
                }
            });
        }
    }

    /**
     * Works like addRequestFirst but appends at the tail.
     */
    public static void addRequestToBuffer(final HttpRequest request) {
        if (request == null) return;
        MRGSThreadUtil.invokeInBackground(() -> {
            synchronized (_sendingBuffer) {
                _sendingBuffer.add(request);
                MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
            }
        });
    }

    @NonNull
    public static RestClient getClient() {
        // Double-checked locking: the second null test inside the class lock stops two threads
        // from each building a client.
        if (client == null) {
            synchronized (TransferManager.class) {
                if (client == null) {
                    MRGSApplication mrgsApplication = MRGSApplication.getInstance();
                    String appId = mrgsApplication.getAppId();
                    String appSecret = mrgsApplication.getAppSecret();
                    MRGSHost host = ((MRGServiceImpl) MRGService.getInstance()).getHost();
                    // The auth center is built from the app id, secret and current host, so these
                    // must be available on the first call.
                    AuthCenterImpl authCenter = new AuthCenterImpl(appId, appSecret, host);
                    client = new RestClient.Builder()
                            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                            .addInterceptor(new RetryRequestInterceptor())
                            .addInterceptor(new HostSwapInterceptor())
                            .addInterceptor(new AuthHeaderProvider(authCenter))
                            .addInterceptor(new HttpLoggingInterceptor())
                            .build();
                }
            }
        }
        return client;
    }

    private static void handleLoadData(final String response, final MRGSMap dict) {
        // A null or empty body counts as a failure even after a successful HTTP response. The
        // first uploadFailed argument is null here because no request map is passed in.
        if (response == null || response.length() == 0) {
            _delegate.uploadFailed(null, "Load Data is null", dict);
        } else {
            _delegate.uploadFinished(response, dict);
        }
    }

    /**
     * Needs MRGSApplication and an MRGServiceImpl instance already set up; any other MRGService
     * implementation makes the cast throw ClassCastException.
     */
    private static void init() {
        String appId = MRGSApplication.getInstance().getAppId();
        MRGSHost host = ((MRGServiceImpl) MRGService.getInstance()).getHost();
        client = getClient();
        serviceApi = new MRGServiceApiImpl(appId, host);
        metrics = MetricsCenter.getInstance();
        tracker = Tracker.getInstance();
    }

    /**
     * Records the pause start so tryToSendData keeps sending only for a limited window, then
     * flushes metrics and tracker and persists the buffer. metrics and tracker come from init, so
     * run must have been called.
     */
    static void onPause() {
        _isPause = true;
        _pauseStartTimestamp = MRGS.timeUnix();
        metrics.flush();
        tracker.flush();
        saveSendingBuffer();
    }

    static void onResume() {
        _isPause = false;
        _pauseStartTimestamp = 0;
    }

    static void openSendingBuffer() {
        synchronized (_sendingBuffer) {
            // Stored requests go in front of anything already buffered, so they are sent first.
            _sendingBuffer.addAll(0, storage.read());
        }
    }

    /**
     * Sends one request on the client's own queue, outside the buffer. The caller's callback runs
     * first, and the delegate is notified after it.
     */
    public static void requestAsync(@NonNull HttpRequest request, @NonNull Callback callback) {
        Preconditions.checkNotNull(request, "HttpRequest cannot be null.");
        Preconditions.checkNotNull(callback, "Callback cannot be null.");

        Callback delegatingCallback = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(call, e);
                MRGSMap dict = TransferUtils.toMRGSMap(request);
                _delegate.uploadFailed(dict, e.getMessage(), (MRGSMap) dict.get("params"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull HttpResponse httpResponse) throws IOException {
                callback.onResponse(call, httpResponse);

                if (httpResponse.isSuccessful()) {
                    MRGSMap dict = TransferUtils.toMRGSMap(request);
                    handleLoadData(httpResponse.body(), (MRGSMap) dict.get("params"));
                } else {
                    MRGSMap dict = TransferUtils.toMRGSMap(request);
                    _delegate.uploadFailed(dict, httpResponse.message(), (MRGSMap) dict.get("params"));
                }
            }
        };
        // Uses the client field directly, so run or getClient must have created it beforehand.
        Call call = client.newCall(request);
        call.enqueue(delegatingCallback);
    }

    /**
     * Executes synchronously on the calling thread, reporting the outcome through callback.
     */
    private static void requestRestClient(final HttpRequest httpRequest, final SendCallback callback) {
        HttpResponse response;
        try {
            // The rewritten copy is used only for the call. Callbacks receive the original request
            // so that runningRequests.remove can find it.
            HttpRequest overridenRequest = ApiUtils.replaceProjectId(MRGSApplication.getInstance().getAppId(), httpRequest);
            Call overridenCall = client.newCall(overridenRequest);
            response = overridenCall.execute();
        } catch (IOException e) {
            // Transport errors report code -1, which the sendData handler treats as retryable for
            // persistent requests.
            callback.failed(httpRequest, -1, new MRGSTransferManager.MRGSTransferException("IOException url = " + httpRequest.url() + " message = " + e.getMessage()));
            return;
        }

        int httpCode = response.code();
        String responseString = response.body();

        // Only exactly 200 counts as success; any other code, including other 2xx codes, goes to
        // failed.
        if (httpCode == 200) {
            callback.succeeded(httpRequest, responseString);
        } else {
            MRGSLog.vp("request url = " + httpRequest.url());
            MRGSLog.vp("responseCode = " + httpCode);
            MRGSLog.vp("response = " + responseString);

            callback.failed(httpRequest, httpCode, new MRGSTransferManager.MRGSTransferException("ResponseCode = " + httpCode + " url = " + httpRequest.url() + " response = " + response.message()));
        }
    }

    /**
     * Synchronized so that concurrent calls start at most one thread. Later calls only replace the
     * delegate and rerun init.
     */
    static synchronized void run(MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        _delegate = delegate;
        init();
        if (thread == null) {
            // Pings hosts, restores saved requests into the buffer, then loops for the life of the
            // process.
            Runnable runnable = () -> {
                HostProvider.getInstance().runPingAsync();

                openSendingBuffer();
                while (true) {
                    lock.lock();
                    try {
                        metrics.flushIfNeed();
                        tracker.flushIfNeed();
                        tryToSendData();
                        // Returns early when sendNow signals, otherwise after five seconds, and
                        // the lock is released while waiting.
                        sendNowCondition.await(SEND_INTERVAL_S, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                        // An interrupt triggers one extra sending pass instead of ending the loop.
                        sendData();
                    } finally {
                        lock.unlock();
                    }
                }
            };

            thread = new Thread(runnable, "MRGSTransferManagerThreadV2");
            // Lock and condition are created before start(), which makes them visible to the new
            // thread before its first lock() call.
            lock = new ReentrantLock();
            sendNowCondition = lock.newCondition();
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            if (MRGService.getInstance().isCrashReportEnabled()) {
                MRGSCrashReports.subscribe(thread);
            }
        }
    }

    private static void saveSendingBuffer() {
        // Nothing is saved before the service is initialized.
        if (MRGService.getInstance().isInitialized()) {
            ThreadUtils.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (_sendingBuffer) {
                            // In-flight requests are written first, ahead of the buffered ones,
                            // and the snapshot is taken under the buffer lock.
                            int requestsTotalSize = _sendingBuffer.size() + runningRequests.size();
                            List<HttpRequest> requests = new ArrayList<>(requestsTotalSize);
                            requests.addAll(runningRequests);
                            requests.addAll(_sendingBuffer);
                            storage.write(requests);
                        }
                    } catch (Throwable e) {
                        // Any failure is only logged; the save runs on a background thread, so
                        // nothing reaches the caller.
                        Log.e("MRGService", e.getMessage(), e);
                    }
                }
            });
        }
    }

    /**
     * Runs on the sending thread and executes requests one after another, so a slow request delays
     * the rest.
     */
    private static void sendData() {
        ((MRGSApplicationImpl) MRGSApplication.getInstance()).dateChange();
        boolean isQueueEmpty;
        synchronized (_sendingBuffer) {
            isQueueEmpty = _sendingBuffer.isEmpty();
        }
        if (!isQueueEmpty) {
            // Without connectivity the buffer is left untouched and tried again on a later pass.
            if (MRGSDevice.getInstance().getReachability() <= 0) {
                MRGSLog.function();
                MRGSLog.vp("can`t send, no internet connection");
            } else {
                SendCallback callback = new SendCallback() {
                    @Override
                    public void failed(HttpRequest httpRequest, int httpCode, Exception e) {
                        MRGSLog.vp("exception = " + e.getLocalizedMessage());
                        runningRequests.remove(httpRequest);
                        // For example, a persistent request failing with -1 or 500 is appended to
                        // the buffer for the next pass. One failing with 400 or 404, or any
                        // non-persistent request, is dropped after the delegate is told.
                        if (httpRequest.persistent() && httpCode != HttpURLConnection.HTTP_BAD_REQUEST && httpCode != HttpURLConnection.HTTP_NOT_FOUND) {
                            synchronized (_sendingBuffer) {
                                _sendingBuffer.add(httpRequest);
                            }
                        }
                        MRGSMap dict = TransferUtils.toMRGSMap(httpRequest);
                        _delegate.uploadFailed(dict, e.getMessage(), (MRGSMap) dict.get("params"));
                    }

                    @Override
                    public void succeeded(HttpRequest httpRequest, String responseString) {
                        runningRequests.remove(httpRequest);
                        MRGSMap dict = TransferUtils.toMRGSMap(httpRequest);
                        handleLoadData(responseString, (MRGSMap) dict.get("params"));
                    }
                };

                synchronized (_sendingBuffer) {
                    // Nulls are removed first because the loop below stops at the first null peek.
                    _sendingBuffer.removeAll(Collections.singleton(null));
                    runningRequests.addAll(_sendingBuffer);
                    _sendingBuffer.clear();
                }
                while (true) {
                    // peek rather than poll keeps the request in runningRequests while it is sent.
                    // The callback's remove is what lets the loop advance.
                    HttpRequest httpRequest = runningRequests.peek();
                    if (httpRequest == null) {
                        break;
                    }

                    requestRestClient(httpRequest, callback);
                }
            }
        }
        // While paused, each pass also persists whatever is left.
        if (_isPause) {
            saveSendingBuffer();
        }
    }

    /**
     * Unlike addRequestToBuffer, the head insertion happens synchronously, and the sending thread
     * is then woken from another thread. Before run, the request just waits in the buffer.
     */
    public static void sendNow(@NonNull final HttpRequest request) {
        synchronized (_sendingBuffer) {
            _sendingBuffer.add(0, request);
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }

        ThreadUtils.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                if (lock != null && sendNowCondition != null) {
                    lock.lock();
                    sendNowCondition.signal();
                    lock.unlock();
                }
            }
        });
    }

    @Nullable
    public static MRGServiceApi serviceApi() {
        return serviceApi;
    }

    private static void tryToSendData() {
        // Skips sending only when paused and the background window has passed. For example, with a
        // pause at 100, a pass at 110 (difference 10) still sends, but one at 115 (difference 15)
        // does not.
        if (_isPause && (!_isPause || MRGS.timeUnix() - _pauseStartTimestamp >= BACKGROUND_SENDING_TIME_S))
            return;
        sendData();
    }

    /**
     * httpCode is -1 when the request failed before any response arrived.
     */
    interface SendCallback {
        void failed(HttpRequest httpRequest, int httpCode, Exception e);
        void succeeded(HttpRequest httpRequest, String response);
    }
}
