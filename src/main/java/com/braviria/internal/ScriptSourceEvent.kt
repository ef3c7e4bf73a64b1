/*
 * An AdEvent from EventSource.JS, with null second argument and no fields.
 */
package com.braviria.internal

internal class ScriptSourceEvent : AdEvent(EventSource.JS, null)
