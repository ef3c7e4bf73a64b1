/*
 * Copies a player state event into the LiveData only when the event came from the NATIVE source; a
 * null event or an event from any other source is dropped.
 */
package com.braviria.internal;

import androidx.lifecycle.MediatorLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NativeAdForwarder implements Function1 {

    /** LiveData */
    public final MediatorLiveData liveData;

    public NativeAdForwarder(MediatorLiveData mediatorLiveData) {
        this.liveData = mediatorLiveData;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        PlayerStateEvent playerStateEvent = (PlayerStateEvent) obj;
        if ((playerStateEvent != null ? playerStateEvent.source : null) == EventSource.NATIVE) {
            // LiveData requires setValue to be called on the main thread.
            this.liveData.setValue(obj);
        }
        return Unit.INSTANCE;
    }
}
