/*
 * Stamps each outgoing request with a User-Agent and a unique request id, sends it down the chain,
 * and resends it while the response looks retryable. At most three retries follow the first
 * attempt, so a call makes up to four requests, with waits of 3, 6 and 9 seconds between them.
 * Each retry swaps in a fresh request id and records the previous id and the failure's code and
 * message as headers. Decisions use the status code first and, for codes not ruled out, the
 * request's retry configuration.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSPair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class RetryRequestInterceptor implements Interceptor {

    private static final int MAX_TRIES = 3;
    private static final String HEADER_PARAM_USER_AGENT = "User-Agent";
    private static final String HEADER_PARAM_REQUEST_ID = "mrgs-request-unique-id";
    private static final String HEADER_PARAM_PREVIOUS_REQUEST_ID = "mrgs-previous-request-identifier";
    private static final String HEADER_PARAM_FAILED_REASON = "mrgs-previous-request-fail-reason";
    /**
     * Base delay; the wait before retry n is RETRY_DELAY times n.
     */
    private static final long RETRY_DELAY =  TimeUnit.SECONDS.toMillis(3);

    /**
     * A null response always allows a retry. Success codes (2xx), 400 and 404 never retry, and
     * other codes go to the request's retry configuration.
     */
    private boolean canRetry(int increment, HttpRequest request, HttpResponse response) {
        if (response == null) {
            return true;
        }
        if (response.code() >= 200 && response.code() < 300) {
            return false;
        }
        // Only codes outside 2xx reach this switch; 400 and 404 stop retrying, while codes such as
        // 401, 429 or 503 fall through to the configuration.
        switch (response.code()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                return false;
            default:
                return canRetryByConfig(increment, request, response);
        }
    }

    private boolean canRetryByConfig(int increment, HttpRequest request, HttpResponse response) {
       if (request.retryConfiguration == null) {
           return true;
       } else {
           // The context counts the retry about to happen, so the first check, made with increment
           // 0, asks about retry 1.
           HttpRequestRetry.ShouldRetryContext context = new HttpRequestRetry.ShouldRetryContext(increment + 1);
           return request.retryConfiguration.shouldRetry.invoke(context, request, response);
       }
    }

    private HttpRequest swapRequestId(@NonNull HttpRequest request, @NonNull HttpResponse response) {
        // remove old header
        MRGSPair<String, String> param = null;
        // Only the first request-id header is taken, and it is removed from the list of the
        // request passed in, before newBuilder copies what remains.
        for (MRGSPair<String, String> pair : request.headers()) {
            if (pair.first.equals(HEADER_PARAM_REQUEST_ID)) {
                param = pair;
                break;
            }
        }
        if (param != null) {
            request.headers.remove(param);
        }

        // create new header
        String errorMessage = "code: " + response.code()
                            + " message: " + response.message();
        // If no id header was found, the previous-id header is sent with an empty value. Headers
        // from earlier retries are kept, so after two retries the request carries two previous-id
        // and two failure-reason headers but one current id.
        MRGSPair<String, String> parentParam =
                 new MRGSPair<>(HEADER_PARAM_PREVIOUS_REQUEST_ID, param != null ? param.second : "");
        param = new MRGSPair<>(HEADER_PARAM_REQUEST_ID, MRGS.generateUniqueId());
        MRGSPair<String, String> errorParam =
                new MRGSPair<>(HEADER_PARAM_FAILED_REASON, errorMessage);
        return request.newBuilder()
                .addHeader(param.first, param.second) // actually, there will be only one header
                .addHeader(parentParam.first, parentParam.second)
                .addHeader(errorParam.first, errorParam.second)
                .build();
    }

    private HttpRequest withRequestId(@NonNull HttpRequest request) {
        MRGSPair<String, String> param = new MRGSPair<>(HEADER_PARAM_REQUEST_ID, MRGS.generateUniqueId());
        return request.newBuilder().addHeader(param.first, param.second).build();
    }

    private HttpRequest withUserAgent(@NonNull HttpRequest request) {
        return request.newBuilder().addHeader(HEADER_PARAM_USER_AGENT, "MRGSHTTPRequest").build();
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        int cntRetry = 0;
        HttpRequest request = withRequestId(withUserAgent(chain.request()));
        HttpResponse response = chain.proceed(request);
        // The retry check receives the chain's original request, not the one carrying the added
        // headers.
        while ((cntRetry < MAX_TRIES) && canRetry(cntRetry, chain.request(), response)) {
            cntRetry += 1;
            try {
                // Example: the first retry waits 3000 ms, the second 6000 ms and the third 9000
                // ms.
                Thread.sleep(RETRY_DELAY * cntRetry);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the last response is returned without further
                // tries.
                Thread.currentThread().interrupt();
                return response;
            }

            request = swapRequestId(request, response);
            response = chain.proceed(request);
        }
        return response;
    }
}
