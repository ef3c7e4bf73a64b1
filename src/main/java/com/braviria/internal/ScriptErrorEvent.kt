/*
 * A JS-sourced AdEvent that carries a DetailedSdkException.
 */
package com.braviria.internal

internal class ScriptErrorEvent(
    val error: DetailedSdkException
) : AdEvent(EventSource.JS, null)
