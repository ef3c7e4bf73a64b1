package com.weldedor.android.caldedex.core.internal;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * HTTP event handler that ignores responses and failures and reports the name of its client.
 */
public final class HttpEventListener implements HttpEventHandler {
    @NotNull
    public final DataStore2 client;

    public HttpEventListener(@NotNull ClientDataStore client) {
        this.client = client;
    }

    @Override
    @NotNull
    public final String getClientName() {
        // Read from the client on every call rather than cached.
        return client.getName();
    }

    /**
     * Both callbacks do nothing, so responses and I/O failures passed here are dropped.
     */
    @Override
    public final void onResponse(@NotNull Response response, @NotNull HttpUrl httpUrl) {
    }

    @Override
    public final void onFailure(@NotNull IOException e, @NotNull HttpUrl httpUrl) {
    }
}
