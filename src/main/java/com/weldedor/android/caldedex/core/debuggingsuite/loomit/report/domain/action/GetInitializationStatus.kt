/*
 * Passes the repository's initialization status through unchanged; the result type is whatever
 * getInitializationStatus returns.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.report.domain.action

import com.weldedor.android.caldedex.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

internal class GetInitializationStatus internal constructor(
    private val repository: DebuggingSuiteRepository
) {
    fun execute() = repository.getInitializationStatus()
}
