package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category

/** The log category of the host list and host switching. */
internal object HostsLogTags {
    val tag: Category = Category("HOSTS")
    val category: Category = tag
}
