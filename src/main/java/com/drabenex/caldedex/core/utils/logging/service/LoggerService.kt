package com.drabenex.caldedex.core.utils.logging.service

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level

/** Where CaldeDexLogger sends its calls; timestamp is null for live calls. */
interface LoggerService {
    fun log(timestamp: Long?, category: Category, level: Level, message: () -> String)
    fun clear()
}
