/*
 * This is an ad event that carries a link URL, raised from the NATIVE source with FLAG_A.
 */
package com.braviria.internal

class LinkEvent(val url: String): AdEvent(EventSource.NATIVE, AdFlags.FLAG_A)
