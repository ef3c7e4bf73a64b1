/*
 * Ad event with no payload, always marked with the JS source.
 */
package com.braviria.internal

public class JsEvent : AdEvent(EventSource.JS)
