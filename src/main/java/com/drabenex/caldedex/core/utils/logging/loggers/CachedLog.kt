/*
 * One cached log entry; its message stays a lambda and is built only when invoked.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level

class CachedLog(
    val timestamp: Long,
    val category: Category,
    val level: Level,
    val message: () -> String
)
