package com.braviria.internal

/** Holds the SDK's component, for its parts to take what they need. */
internal interface DiOwner {
    fun getDi(): AppComponent
}
