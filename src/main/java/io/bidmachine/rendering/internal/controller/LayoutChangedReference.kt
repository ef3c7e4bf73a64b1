/*
 * A no-argument function object bound to an AdEventListener. Invoking it calls that listener's
 * onLayoutChanged, so the listener can be passed where a () -> Unit is expected.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.event.AdEventListener
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LayoutChangedReference(receiver: AdEventListener) :
    FunctionReferenceImpl(0, receiver, AdEventListener::class.java,
        "onLayoutChanged", "onLayoutChanged()V", 0), () -> Unit {

    override fun invoke() {
        (receiver as AdEventListener).onLayoutChanged()
    }
}
