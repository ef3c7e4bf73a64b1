/*
 * Logging category used for every auto-loading ad log line.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.utils.logging.Category

internal val Category.Companion.autoloadingAd: Category
    get() = Category("SI-AUTOLOADING-AD")
