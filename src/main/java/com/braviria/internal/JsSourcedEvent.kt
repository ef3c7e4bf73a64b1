package com.braviria.internal

/**
 * Event with source set to the [EventSource.JS].
 */
internal class JsSourcedEvent : AdEvent(EventSource.JS)
