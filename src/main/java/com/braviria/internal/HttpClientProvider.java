/*
 * Dagger factory that returns NetworkModule.provideHttpClient() on each get and throws if that
 * call returns null; the static call needs no module instance.
 */
package com.braviria.internal;

import io.ktor.client.HttpClient;

public final class HttpClientProvider implements dagger.internal.Factory {
    public HttpClientProvider(NetworkModule module) {
    }

    @Override // dagger.internal.Factory
    public final Object get() {
        return (HttpClient) dagger.internal.Preconditions.checkNotNullFromProvides(NetworkModule.provideHttpClient());
    }
}
