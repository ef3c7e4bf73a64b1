/*
 * Wraps TestingToolsService's check for which tool classes are present in a suspend call, so
 * screens can fetch the available tools from a coroutine.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain.TestingToolsService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state, so each execute repeats the class lookups.
 */
internal class GetAvailableTools(
    private val testingToolsService: TestingToolsService
) {
    /** Class lookups load classes, so they run off the caller's thread. */
    suspend fun execute(): List<TestingTool> = withContext(Dispatchers.IO) { testingToolsService.availableTools() }
}
