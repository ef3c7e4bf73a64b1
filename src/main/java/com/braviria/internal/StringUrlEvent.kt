/*
 * This is an ad event that carries a URL string, from the NATIVE source with FLAG_A.
 */
package com.braviria.internal

class StringUrlEvent(val url: String): AdEvent(EventSource.NATIVE, AdFlags.FLAG_A)
