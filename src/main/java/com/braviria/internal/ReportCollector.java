/*
 * Collects strings from a flow, wraps each one in a MessageEvent and passes it to the owning
 * fragment's static onMessage handler, with one call per emitted value.
 */
package com.braviria.internal;

import kotlin.Unit;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public final class ReportCollector implements FlowCollector {

    public final WebViewFragment owner;

    public ReportCollector(WebViewFragment webViewFragment) {
        this.owner = webViewFragment;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        WebViewFragment.onMessage(this.owner, new MessageEvent((String) obj));
        return Unit.INSTANCE;
    }
}
