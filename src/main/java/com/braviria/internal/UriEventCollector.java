/*
 * Collects Uri values from a flow and dispatches each one to the owning fragment's view model,
 * wrapped in an OpenUriEvent.
 */
package com.braviria.internal;

import android.net.Uri;

import kotlin.Unit;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public final class UriEventCollector implements FlowCollector {

    public final WebViewFragment owner;

    public UriEventCollector(WebViewFragment webViewFragment) {
        this.owner = webViewFragment;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        AdViewModel viewModel = WebViewFragment.getViewModel(this.owner);
        EventSource intentSource = EventSource.JS;
        // Each emitted Uri becomes its own event; nothing is filtered or merged.
        viewModel.dispatch(new OpenUriEvent((Uri) obj));
        return Unit.INSTANCE;
    }
}
