/*
 * A no-argument function bound to an AdPhaseControllerImpl that builds a new inner
 * ControllerListener for that controller each time it is invoked. The name and signature given to
 * the base class describe that constructor.
 */
package io.bidmachine.rendering.internal.controller

import kotlin.jvm.internal.FunctionReferenceImpl

internal class NewControllerListenerReference(receiver: AdPhaseControllerImpl) :
    FunctionReferenceImpl(0, receiver, AdPhaseControllerImpl.ControllerListener::class.java,
        "<init>", "<init>(Lio/bidmachine/rendering/internal/controller/AdPhaseControllerImpl;)V", 0),
    () -> AdPhaseControllerImpl.ControllerListener {

    override fun invoke(): AdPhaseControllerImpl.ControllerListener {
        return (receiver as AdPhaseControllerImpl).ControllerListener()
    }
}
