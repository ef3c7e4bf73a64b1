/*
 * Uploads completed log files from the MRGSLogger to the server. sendIfReady takes the first
 * completed log, wraps its text in a "LogToServer" request and queues it with MRGSTransferManager.
 * When a request succeeds, onRequestSuccess receives the server response and the sent request map.
 * If the response names the same action, it deletes the log file named in that request. With a
 * null logger, both methods return at once.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.logger.MRGSLogger;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;

import java.io.File;
import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSLogSender {

    @Nullable
    private final MRGSLogger logger;
    private boolean isWaitingResult = false;

    public MRGSLogSender(@Nullable MRGSLogger logger) {
        this.logger = logger;
    }

    public void onRequestSuccess(String response, MRGSMap sending) {
        if (logger == null) {
            return;
        }
        // The response is parsed as JSON. Only responses whose "action" value equals ACTION are
        // treated as log uploads; any other response, or one that fails to parse, is ignored.
        MRGSMap responseMap = MRGSJson.mapWithString(response);
        if (responseMap != null && responseMap.valueForKey("action") != null &&
                MRGSLogRequest.ACTION.equals(responseMap.valueForKey("action").toString())) {

            // The file name that createRequest stored under J_LOG_NAME is read back from the sent
            // request at path SENDING_PARAMS/log_name. A non-String value leaves the file in
            // place.
            Object logName = sending.getFromPath("SENDING_PARAMS", MRGSLogRequest.J_LOG_NAME);
            if (logName instanceof String && logger.deleteLogFile(logName.toString())) {
                isWaitingResult = false;
            }
        }
    }

    /**
     * Each call queues at most one file, the first completed log, so later logs wait for further
     * calls.
     */
    public synchronized void sendIfReady() {
        if (logger == null || isWaitingResult) {
            return;
        }
        File completedLog = logger.getFirstCompletedLog();
        if (completedLog == null) {
            return;
        }
        try {
            String logData = MRGSFileManager.fileToString(completedLog);
            MRGSMap request = MRGSLogRequest.createRequest(completedLog.getName(), logData);
            MRGSTransferManager.addToSendingBuffer(request);
        } catch (IOException e) {
            // When reading fails, nothing is queued or deleted, so the next call picks up the same
            // file again.
            e.printStackTrace();
        }
    }

    static class MRGSLogRequest extends MRGSRequest {
        public static final String J_LOG_NAME = "log_name";
        public static final String ACTION = "LogToServer";

        /**
         * The action goes into the GET parameters. createRequest adds the log text as POST field
         * "log" and marks the request NOT_STORE in its sending params.
         */
        private MRGSLogRequest() {
            mGet.put("action", ACTION);
        }

        public static MRGSMap createRequest(@NonNull String name, @NonNull String data) {
            MRGSRequest request = new MRGSLogRequest();
            request.mPost.put("log", data);
            request.mSendingParams.put("NOT_STORE", Boolean.TRUE);
            request.mSendingParams.put(J_LOG_NAME, name);
            return request.build();
        }
    }
}
