package games.my.mrgs.internal.api;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;

import java.io.IOException;

/**
 * Logs each request that passes it and the answer or failure that comes back, with the time the
 * rest of the chain took.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class HttpLoggingInterceptor implements Interceptor {
    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        HttpRequest request = chain.request();
        MRGSLog.vp("--> " + request.method() + " " + request.url());
        long start = System.currentTimeMillis();
        try {
            HttpResponse response = chain.proceed(request);
            MRGSLog.vp("<-- " + response.code() + " " + response.message() + " " + request.url()
                    + " (" + (System.currentTimeMillis() - start) + "ms)");
            return response;
        } catch (IOException e) {
            MRGSLog.vp("<-- HTTP FAILED: " + request.url() + " " + e);
            throw e;
        }
    }
}
