/*
 * Callers add request maps to a shared buffer from any thread; the sender thread takes a snapshot
 * of the buffer on each pass, posts each request, and puts back the failed ones that may be
 * stored, so they are tried again on the next pass. Nothing is sent before run, which starts that
 * thread and sets the delegate, the log sender and the client that send uses. onPause and onResume
 * limit sending while the app is in the background, and signal wakes the thread early for SEND_NOW
 * requests or on resume. The buffer is guarded by its own monitor, apart from the lock the thread
 * holds while it sends and waits.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HostSwapInterceptor;
import games.my.mrgs.internal.api.HttpLoggingInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.api.RetryRequestInterceptor;
import games.my.mrgs.internal.logger.MRGSLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The queue of MRGSMap requests to pub/api.php (TransferManager is its v2 sibling for the JSON
 * API). A request map holds GET (the query, with its action), POST (sent as the JSON body) and
 * SENDING_PARAMS (how to send it: SEND_NOW wakes the sender at once, NOT_STORE drops the request
 * after a failure instead of queueing it again). One sender thread drains the queue every
 * SEND_INTERVAL_S seconds and offers completed logs to MRGSLogSender.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSTransferManager {
    /**
     * The longest wait between passes when nothing signals the thread.
     */
    private static final int SEND_INTERVAL_S = 5;
    /**
     * Once the app has been paused this many seconds, passes stop sending but the thread keeps
     * waking.
     */
    private static final int BACKGROUND_SENDING_TIME_S = 15;

    /**
     * Guarded by its own monitor, so adders never wait for the lock that the sender holds during a
     * whole pass.
     */
    private static final List<MRGSMap> sendingBuffer = new ArrayList<>();
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition sendNowCondition = lock.newCondition();

    @Nullable private static MRGSTransferManagerDelegate delegate;
    @Nullable private static MRGSLogSender logSender;
    @Nullable private static RestClient client;
    @Nullable private static Thread thread;
    /**
     * Written from lifecycle callbacks and read by the sender thread, hence volatile.
     */
    private static volatile boolean isPause;
    private static volatile long pauseStartTimestamp;

    private MRGSTransferManager() {
    }

    public static void addToSendingBuffer(@NonNull MRGSRequest request) {
        addToSendingBuffer(request.build());
    }

    public static void addToSendingBuffer(@Nullable MRGSMap request) {
        if (request == null) return;
        synchronized (sendingBuffer) {
            sendingBuffer.add(request);
        }
        // SEND_NOW is read after the add, so a woken thread already finds the request in the
        // buffer.
        Object sendNow = request.getFromPath("SENDING_PARAMS", "SEND_NOW");
        if (Boolean.TRUE.equals(sendNow)) {
            signal();
        }
    }

    static void onPause() {
        // The timestamp is written before the flag, so the loop, once it sees isPause true, also
        // sees this timestamp.
        pauseStartTimestamp = MRGS.timeUnix();
        isPause = true;
    }

    static void onResume() {
        // Clearing the flag and signalling wakes a waiting thread, so requests queued in the
        // background go out without waiting out the interval.
        isPause = false;
        pauseStartTimestamp = 0;
        signal();
    }

    /**
     * The delegate is replaced on every call; the sender thread is started once.
     */
    static synchronized void run(@Nullable MRGSLogger logger, @NonNull MRGSTransferManagerDelegate transferDelegate) {
        delegate = transferDelegate;
        // A new MRGSLogSender is made on each call and replaces the earlier one with its logger.
        logSender = new MRGSLogSender(logger);
        // The client and the thread are kept across calls; the synchronized method stops two
        // concurrent calls from starting two threads.
        if (client == null) {
            // Interceptors wrap each other in the order added, so the retry interceptor sees the
            // outcome of the host swap and logging steps below it.
            client = new RestClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new RetryRequestInterceptor())
                    .addInterceptor(new HostSwapInterceptor())
                    .addInterceptor(new HttpLoggingInterceptor())
                    .build();
        }
        if (thread == null) {
            thread = new Thread(MRGSTransferManager::loop, "MRGSTransferManagerThread");
            // As a daemon, the thread does not keep the JVM alive after the other threads end.
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    private static void loop() {
        while (true) {
            // The lock is held for the whole pass and released only inside await; a signal that
            // comes mid-pass fails its tryLock and is skipped, and the request goes out on the
            // next pass.
            lock.lock();
            try {
                // While paused, sending goes on only for BACKGROUND_SENDING_TIME_S seconds.
                if (!isPause || MRGS.timeUnix() - pauseStartTimestamp < BACKGROUND_SENDING_TIME_S) {
                    // With a pause at time 100, passes at 110 still send and those from 115 on do
                    // not, until onResume. logSender is copied first because run may replace it.
                    MRGSLogSender sender = logSender;
                    if (sender != null) {
                        sender.sendIfReady();
                    }
                    sendData();
                }
                // Returns on a signal or after SEND_INTERVAL_S seconds; the result is ignored, so
                // both lead to the same next pass.
                sendNowCondition.await(SEND_INTERVAL_S, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // The loop keeps running.
            } catch (Throwable e) {
                // Catching Throwable keeps the thread alive through failures in send, in a
                // delegate or in the log sender.
                MRGSLog.error("MRGSTransferManager failed to send: " + e.getMessage(), e);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Copy and clear under the monitor: requests added during the pass wait for the next one, and
     * failed ones are appended after them, losing their earlier place.
     */
    private static void sendData() {
        final List<MRGSMap> requests;
        synchronized (sendingBuffer) {
            requests = new ArrayList<>(sendingBuffer);
            sendingBuffer.clear();
        }
        List<MRGSMap> failed = new ArrayList<>();
        for (MRGSMap request : requests) {
            // A failed request is dropped when SENDING_PARAMS/NOT_STORE is true; otherwise it goes
            // back for the next pass, with no limit on attempts.
            if (!send(request) && !Boolean.TRUE.equals(request.getFromPath("SENDING_PARAMS", "NOT_STORE"))) {
                failed.add(request);
            }
        }
        if (!failed.isEmpty()) {
            synchronized (sendingBuffer) {
                sendingBuffer.addAll(failed);
            }
        }
    }

    /**
     * Returns true once the server has answered 200; the delegate hears of every outcome.
     */
    private static boolean send(@NonNull MRGSMap request) {
        // Read once, so every report of this send goes to the same delegate even if run replaces
        // it meanwhile.
        final MRGSTransferManagerDelegate transferDelegate = delegate;
        String error;
        try {
            MRGSMap get = new MRGSMap();
            Object getParams = request.get("GET");
            if (getParams instanceof MRGSMap) {
                get.putAll((MRGSMap) getParams);
            }
            // appId is put after the request's own GET params, so it replaces any appId they
            // carry.
            get.put("appId", MRGSApplication.getInstance().getAppId());
            Object post = request.get("POST");
            // A request with no POST map still sends an empty JSON object as its body.
            String body = post instanceof MRGSMap ? ((MRGSMap) post).asJsonString() : "{}";
            String url = ((MRGServiceImpl) MRGService.getInstance()).getHost().getAPI() + "?" + MRGS.formatForHTTP(get, null);
            HttpRequest httpRequest = new HttpRequest.Builder()
                    .url(url)
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, body))
                    .build();
            HttpResponse response = client.newCall(httpRequest).execute();
            // Only 200 counts as success; any other code, even another 2xx, is a failure.
            if (response.code() == 200) {
                String answer = response.body();
                if (transferDelegate != null) {
                    // An empty 200 is reported to the delegate as a failure, yet send still
                    // returns true, so the request is not queued again.
                    if (answer == null || answer.isEmpty()) {
                        transferDelegate.uploadFailed(new MRGSMap("params", request), "Load Data is null", request);
                    } else {
                        transferDelegate.uploadFinished(answer, request);
                    }
                }
                MRGSLogSender sender = logSender;
                // The log sender hears of each 200 whose body is not null, even an empty one.
                if (sender != null && answer != null) {
                    sender.onRequestSuccess(answer, request);
                }
                return true;
            }
            // The exception is built only for its message, e.g. "ResponseCode = 500 url = ...
            // response = Internal Server Error".
            error = new MRGSTransferException("ResponseCode = " + response.code() + " url = " + url + " response = " + response.message()).getMessage();
        } catch (IOException e) {
            error = new MRGSTransferException("IOException message = " + e.getMessage()).getMessage();
        }
        MRGSLog.vp("MRGSTransferManager: " + error);
        if (transferDelegate != null) {
            transferDelegate.uploadFailed(new MRGSMap("params", request), error, request);
        }
        return false;
    }

    /**
     * tryLock keeps callers from blocking behind a pass; when the sender is busy the signal is
     * skipped.
     */
    private static void signal() {
        if (lock.tryLock()) {
            try {
                sendNowCondition.signal();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * uploadFailed gets the request map twice: wrapped under "params" as its first argument and as
     * it is as its third.
     */
    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String response, MRGSMap params);

        void uploadFailed(MRGSMap params, String error, MRGSMap response);
    }

    public static final class MRGSTransferException extends Exception {
        public MRGSTransferException(String message) {
            super(message);
        }
    }
}
