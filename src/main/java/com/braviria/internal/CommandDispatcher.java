/*
 * Turns each ad event it collects into the matching command and sends that command to the video JS
 * bridge, one command per event. Events of any unlisted type are dropped, and emit returns Unit on
 * every path.
 */
package com.braviria.internal;

import kotlin.Unit;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;

public final class CommandDispatcher implements FlowCollector {

    public final AptVideoJsBridge sink;

    public CommandDispatcher(AptVideoJsBridge aptVideoJsBridge) {
        this.sink = aptVideoJsBridge;
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        AdEvent adEvent = (AdEvent) obj;
        // The instanceof checks run in order and the first match wins, so if a type extends one
        // listed later, the earlier branch takes it.
        if (adEvent instanceof ReadyEvent2) {
            this.sink.send(new LoadCommand());
        } else if (adEvent instanceof SeekEvent) {
            this.sink.send(new SeekCommand((SeekEvent) adEvent));
        } else if (adEvent instanceof StopEvent) {
            this.sink.send(new StopCommand((StopEvent) adEvent));
        } else if (adEvent instanceof MuteEvent) {
            this.sink.send(new MuteCommand());
        } else if (adEvent instanceof UnmuteEvent) {
            this.sink.send(new UnmuteCommand());
        } else if (adEvent instanceof SetVolumeEvent) {
            this.sink.send(new SetVolumeCommand((SetVolumeEvent) adEvent));
        } else if (adEvent instanceof PlayerStateEvent) {
            this.sink.send(new PlayerStateCommand((PlayerStateEvent) adEvent));
        } else if (adEvent instanceof JsErrorWithCodes) {
            // Most events map to commands of matching names; these two are the exceptions and are
            // sent as SizeChangeEvent and PositionChangeEvent.
            this.sink.send(new SizeChangeEvent((JsErrorWithCodes) adEvent));
        } else if (adEvent instanceof CodedEvent) {
            this.sink.send(new PositionChangeEvent((CodedEvent) adEvent));
        } else if (adEvent instanceof SetBackgroundColorEvent) {
            this.sink.send(new SetBackgroundColorCommand((SetBackgroundColorEvent) adEvent));
        }
        return Unit.INSTANCE;
    }
}
