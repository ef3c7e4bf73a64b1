/*
 * Collects model events and sends the matching command to the web view bridge. The first type that
 * matches in the chain wins, events of other types are ignored, and emit always returns Unit.
 */
package com.braviria.internal;

import kotlin.Unit;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

/**
 * Routes model events to view\event bridge.
 */
public final class CommandRouter implements FlowCollector {

    public final WebViewBridge sink;

    public CommandRouter(WebViewBridge aptWebBridge) {
        this.sink = aptWebBridge;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        AdEvent adEvent = (AdEvent) obj;

        // Events without data become bare commands, while events that carry data are passed whole
        // to the command's constructor.
        if (adEvent instanceof ViewAttachEvent) {
            this.sink.send(new ViewAttachCommand());
        } else if (adEvent instanceof DestroyEvent) {
            this.sink.send(new DestroyCommand());
        } else if (adEvent instanceof PageReadyEvent) {
            this.sink.send(new PageReadyCommand());
        } else if (adEvent instanceof HideEvent2) {
            this.sink.send(new OffScreenCommand());
        } else if (adEvent instanceof WebBridgeEvent) {
            this.sink.send(new WebBridgeCommand((WebBridgeEvent) adEvent));
        } else if (adEvent instanceof StringUrlEvent) {
            this.sink.send(new StringUrlCommand((StringUrlEvent) adEvent));
        } else if (adEvent instanceof LinkEvent) {
            this.sink.send(new LinkCommand((LinkEvent) adEvent));
        } else if (adEvent instanceof OpenUriEvent) {
            // OpenUriEvent goes out as LocationChangeAttemptEvent rather than as a command named
            // after it.
            this.sink.send(new LocationChangeAttemptEvent((OpenUriEvent) adEvent));
        }

        return Unit.INSTANCE;
    }
}
