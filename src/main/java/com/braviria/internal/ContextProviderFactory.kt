/*
 * On every get(), takes what contextProvider yields, casts it to Context and wraps it in a new
 * ContextHolder; any other value fails the cast.
 */
package com.braviria.internal

import android.content.Context

class ContextProviderFactory(providerFactory: ProviderFactory,
                             private val contextProvider: dagger.internal.Factory<*>) : dagger.internal.Factory<ContextHolder> {
    override fun get() = contextProvider.get().let {
        ContextHolder(it as Context)
    }
}
