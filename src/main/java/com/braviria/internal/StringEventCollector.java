/*
 * Collects URL strings and asks the owning fragment's view model to open each one through openUri,
 * passing true as the second argument.
 */
package com.braviria.internal;

import kotlin.Unit;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public final class StringEventCollector implements FlowCollector {

    public final WebViewFragment owner;

    public StringEventCollector(WebViewFragment webViewFragment) {
        this.owner = webViewFragment;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        WebViewFragment.getViewModel(this.owner).openUri((String) obj, true);
        return Unit.INSTANCE;
    }
}
