package com.drabenex.caldedex.core.utils.logging.config

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level

/** Decides which categories and levels a logger writes. */
interface LoggerConfiguration {
    fun allows(category: Category, level: Level): Boolean
}
