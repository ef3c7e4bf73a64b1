package com.weldedor.android.caldedex.core.debuggingsuite.testingtools.domain

/** Finds the test tools whose adapters are in the app. */
internal class TestingToolsService {
    fun availableTools(): List<TestingTool> =
        TestingTool.entries.filter { tool -> runCatching { Class.forName(tool.className) }.isSuccess }
}
