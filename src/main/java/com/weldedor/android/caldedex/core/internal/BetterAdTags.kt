/*
 * Both helpers hand the lazy message to CaldeDexLogger, at debug or info level, and use the
 * AdRepository tag when a caller passes an empty one.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/** The ad repository's log tag and lines. */
internal object BetterAdTags {
    const val tag = "AdRepository"

    @JvmStatic
    fun debug(tag: String, message: () -> String) = CaldeDexLogger.debug(tag.ifEmpty { this.tag }, message)

    @JvmStatic
    fun log(tag: String, message: () -> String) = CaldeDexLogger.info(tag.ifEmpty { this.tag }, message)
}
