/*
 * Contract for a log sink: init is a suspending setup step, log takes an optional timestamp, and
 * cancel stops the sink.
 */
package com.drabenex.caldedex.core.utils.logging

interface Logger {
    suspend fun init()
    fun log(timestamp: Long?, category: Category, level: Level, message: String)
    fun cancel()
}
