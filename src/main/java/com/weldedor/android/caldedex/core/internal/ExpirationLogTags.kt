package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category

/** The log category of the ads' expirations. */
internal object ExpirationLogTags {
    val TAG = Category.adExpiration
}
