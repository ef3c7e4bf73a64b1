package com.weldedor.android.caldedex.core.debuggingsuite.shared.infrastructure

import com.drabenex.caldedex.core.utils.logging.Category

private val debuggingSuiteCategory = Category("DEBUGGING-SUITE")

/**
 * The log category of the debugging suite's own messages.
 */
internal val Category.Companion.debuggingSuite: Category
    get() = debuggingSuiteCategory
