/*
 * An ad event from the JS source that carries no data beyond its type.
 */
package com.braviria.internal

internal class JsFallbackError : AdEvent(EventSource.JS)
