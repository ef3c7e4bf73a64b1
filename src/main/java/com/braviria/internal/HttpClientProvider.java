package com.braviria.internal;

import io.ktor.client.HttpClient;

public final class HttpClientProvider implements l8.c_2 {
    public HttpClientProvider(NetworkModule module) {
    }

    @Override // l8.c_2
    public final Object get() {
        // Asks NetworkModule for a client on every get; this provider holds no instance.
        return (HttpClient) l8.e.d(NetworkModule.provideHttpClient());
    }
}
