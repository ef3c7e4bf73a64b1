/*
 * Ad event carrying two optional integer codes, with JS as the default source.
 */
package com.braviria.internal

public class CodedEvent(
    source: EventSource = EventSource.JS,
    public val primaryCode: Int? = null,
    public val secondaryCode: Int? = null
) : AdEvent(source)
