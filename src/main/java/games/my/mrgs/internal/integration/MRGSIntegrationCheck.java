/*
 * Keeps one shared instance whose synchronized setters record the flags and problems reported
 * during the SDK's start and by modules, plus a class-keyed set of DiagnosticInfo objects.
 * checkIntegration builds the check request, lets the interceptor add to it, registers a transfer
 * delegate under the request's action and then queues the request. Whichever callback fires first
 * unregisters the delegate and calls report, which merges the recorded state, any server findings
 * or error, and each diagnostic's text into one result. The flags are read when the answer
 * arrives, so anything recorded before then is part of the report.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Consumer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what the SDK's start and its modules report, asks the server to check the app's
 * settings there, and makes a report of both: FAILED when any problem is found.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSIntegrationCheck {

    private static final MRGSIntegrationCheck INSTANCE = new MRGSIntegrationCheck();
    /**
     * Static and guarded by its own monitor rather than the instance's. LinkedHashMap keeps the
     * order of first use, which is the order in which the diagnostics appear in the report.
     */
    private static final Map<Class<? extends DiagnosticInfo>, DiagnosticInfo> DIAGNOSTICS = new LinkedHashMap<>();

    /**
     * Filled by addProblems and copied by report, so each report lists every problem added so far.
     */
    private final List<String> problems = new ArrayList<>();
    @Nullable
    private String applicationId;
    private boolean initializationStarted;
    private boolean initialized;
    private boolean calledMoreThanOnce;
    private boolean someSdkWasNotInitialized;
    private boolean startCalled;
    private boolean stopCalled;
    private boolean userAuthorized;

    private MRGSIntegrationCheck() {
    }

    @NonNull
    public static MRGSIntegrationCheck getInstance() {
        return INSTANCE;
    }

    /**
     * The one diagnostic of that class, made on first use.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends DiagnosticInfo> T getDiagnosticInfo(@NonNull Class<T> type) {
        synchronized (DIAGNOSTICS) {
            DiagnosticInfo info = DIAGNOSTICS.get(type);
            if (info == null) {
                try {
                    // Reflection with setAccessible lets a diagnostic class keep a private
                    // no-argument constructor. A class without one makes this call throw
                    // IllegalStateException, and nothing is stored, so the next call tries again.
                    Constructor<T> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    info = constructor.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Couldn't create " + type.getName(), e);
                }
                DIAGNOSTICS.put(type, info);
            }
            // The cast holds because each entry is stored with its own class as the key.
            return (T) info;
        }
    }

    public synchronized void setApplicationId(@Nullable String applicationId) {
        this.applicationId = applicationId;
    }

    public synchronized void mrgsStartedInitialization() {
        initializationStarted = true;
    }

    public synchronized void mrgsInitialized() {
        initialized = true;
    }

    public synchronized void initializationMethodCalledMoreThanOnce() {
        calledMoreThanOnce = true;
    }

    public synchronized void setSomeSdkWasNotInitialized() {
        someSdkWasNotInitialized = true;
    }

    public synchronized void onStartCalled() {
        startCalled = true;
    }

    public synchronized void onStopCalled() {
        stopCalled = true;
    }

    public synchronized void userAuthorizationSuccessful() {
        userAuthorized = true;
    }

    public synchronized void addProblems(@NonNull String name, @Nullable String problem) {
        // A null problem is added as the text null after the name.
        problems.add(name + ": " + problem);
    }

    /**
     * Sends the request (with what the modules add to it) and gives the consumer, on the main
     * thread, the report made from the server's answer; without an answer the report says so and
     * fails.
     */
    public void checkIntegration(@Nullable MRGServiceParams options, @NonNull OnIntegrationInterceptor interceptor,
                                 @Nullable Consumer<MRGSIntegrationCheckResult> consumer) {
        final CheckIntegrationRequest request = new CheckIntegrationRequest();
        request.addPostParam("bundle_id", applicationId);
        if (options != null) {
            request.addPostParam("platform", options.getPlatform().name());
        }
        interceptor.onInterceptRequest(request);

        final MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        // The delegate is registered before the request is queued, so it is in place before the
        // request can be sent. Each callback removes this delegate first, so it handles one
        // answer.
        service.registerTransferManagerDelegate(CheckIntegrationRequest.ACTION, new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String loadData, MRGSMap params) {
                service.unregisterTransferManagerDelegate(CheckIntegrationRequest.ACTION, this);
                // The response holds the server's findings; a plain "OK" means it found nothing.
                MRGSMap data = MRGSJson.mapWithString(loadData);
                Object response = data != null ? data.valueForKey("response") : null;
                // A response that is present but not a map is read from an empty MRGSMap. Only a
                // missing or unparseable answer leaves result null, which skips the interceptor
                // and adds an error to the report.
                CheckIntegrationResult result = response == null ? null
                        : CheckIntegrationResult.fromMap(response instanceof MRGSMap ? (MRGSMap) response : new MRGSMap());
                if (result != null) {
                    interceptor.onIntegrationResult(result);
                }
                deliver(consumer, report(result, result == null ? "the server's answer has no response" : null));
            }

            @Override
            public void uploadFailed(MRGSMap params, String error, MRGSMap response) {
                service.unregisterTransferManagerDelegate(CheckIntegrationRequest.ACTION, this);
                // A transport failure gives a report with no server findings but with the error
                // text, so its status is FAILED.
                deliver(consumer, report(null, "couldn't reach the server: " + error));
            }
        });
        MRGSTransferManager.addToSendingBuffer(request.build());
    }

    private static void deliver(@Nullable Consumer<MRGSIntegrationCheckResult> consumer, @NonNull MRGSIntegrationCheckResult result) {
        MRGSLog.d("MRGService integration check: " + result);
        if (consumer != null) {
            // The log line is written on the calling thread and only the consumer is moved to the
            // main thread; with a null consumer the result is only logged.
            games.my.mrgs.utils.MRGSThreadUtil.runOnUiThread(() -> consumer.accept(result));
        }
    }

    @NonNull
    private synchronized MRGSIntegrationCheckResult report(@Nullable CheckIntegrationResult server, @Nullable String serverError) {
        // Working on a copy leaves problems unchanged, so calling report again does not repeat the
        // additions below.
        List<String> found = new ArrayList<>(problems);
        // Both flags are needed: starting initialisation without finishing it counts the same as
        // never starting.
        if (!initializationStarted || !initialized) {
            found.add("MRGService wasn't initialised");
        }
        if (calledMoreThanOnce) {
            found.add("MRGService initialization method was called more than once");
        }
        if (someSdkWasNotInitialized) {
            found.add("some modules weren't initialised, see the log");
        }
        if (!startCalled) {
            found.add("the app's start wasn't seen: MRGService must be started before the first activity starts");
        }
        if (serverError != null) {
            found.add(serverError);
        }
        if (server != null) {
            if (server.isInvalidPlatform()) {
                found.add("the platform doesn't match the app's settings on the server");
            }
            if (server.isEmptyPaymentsSecret()) {
                found.add("the payments secret is empty on the server");
            }
            if (!server.getInvalidPaymentsSettings().isEmpty()) {
                found.add("invalid payments settings: " + server.getInvalidPaymentsSettings());
            }
            // The server's id is compared only when it is non-empty; a null local id set against a
            // non-empty server id counts as a mismatch.
            if (!server.getApplicationId().isEmpty() && !server.getApplicationId().equals(applicationId)) {
                found.add("the server knows the app as " + server.getApplicationId() + ", not " + applicationId);
            }
        }

        // stopCalled and userAuthorized appear only in this text and do not change the status.
        StringBuilder text = new StringBuilder();
        text.append("app: ").append(applicationId)
                .append(", started: ").append(startCalled)
                .append(", stopped: ").append(stopCalled)
                .append(", user authorised: ").append(userAuthorized).append('\n');
        for (String problem : found) {
            text.append("problem: ").append(problem).append('\n');
        }
        // Diagnostic texts are appended after the problems and don't change the status either;
        // only found decides it.
        synchronized (DIAGNOSTICS) {
            for (DiagnosticInfo info : DIAGNOSTICS.values()) {
                append(text, info.getIntegrationResult());
                append(text, info.getRecommendations());
                if (info.hasSettings()) {
                    append(text, info.getSettingsInfo());
                }
            }
        }
        // Example: with every flag set and no problem, error or server finding, found is empty and
        // the status is OK; the same run without onStartCalled adds one problem and gives FAILED.
        MRGSIntegrationCheckResult.Status status = found.isEmpty()
                ? MRGSIntegrationCheckResult.Status.OK : MRGSIntegrationCheckResult.Status.FAILED;
        return IntegrationCheckResult.newInstance(status, text.toString());
    }

    private static void append(@NonNull StringBuilder text, @NonNull String part) {
        if (!part.isEmpty()) {
            // An empty part adds nothing, and a part without a trailing newline gets one, so "a"
            // becomes "a\n" while "a\n" stays as it is.
            text.append(part.endsWith("\n") ? part : part + "\n");
        }
    }
}
