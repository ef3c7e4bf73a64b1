package com.drabenex.caldedex.core.utils.logging.service

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level

/** Drops every call: the logger after a failed init. */
class DisabledLoggerService : LoggerService {
    override fun log(timestamp: Long?, category: Category, level: Level, message: () -> String) = Unit

    override fun clear() = Unit
}
