/*
 * Log categories used for connectivity messages.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category

/** Log categories of the connectivity monitor. */
internal object ConnectivityLogTags {
    /**
     * JvmField makes the marker a static field for Java; it is built from a category with the same
     * name as tag.
     */
    @JvmField
    val CONNECTIVITY: String = Category("CONNECTIVITY").marker
    val tag = Category("CONNECTIVITY")
    val disconnectTag = Category("CONNECTIVITY-LOST")
    val reconnectTag = Category("CONNECTIVITY-RESTORED")
}
