/*
 * Forwards module log calls to InternalLogger.MODULE at four levels and puts the tag in brackets
 * before each message.
 */
package com.braviria.internal.modules

import com.braviria.InternalAPI
import com.braviria.internal.InternalLogger

@InternalAPI
public class Logger {

    /**
     * The message lambda is called only inside the block that is passed on, so whether it runs at
     * all is up to InternalLogger.
     */
    public fun debug(tag: String, message: () -> String) {
        InternalLogger.MODULE.d { "[$tag] ${message()}" }
    }

    /**
     * The throwable defaults to null, so an error can be logged with just a tag and a message.
     */
    public fun error(tag: String, t: Throwable? = null, message: () -> String) {
        InternalLogger.MODULE.e(t) { "[$tag] ${message()}" }
    }

    public fun info(tag: String, message: () -> String) {
        InternalLogger.MODULE.i { "[$tag] ${message()}" }
    }

    public fun warning(tag: String, message: () -> String) {
        InternalLogger.MODULE.w { "[$tag] ${message()}" }
    }
}
