/*
 * Reports the build environment from the host app's own ApplicationInfo: DEBUG when the debuggable
 * flag bit is set, RELEASE otherwise.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import android.content.Context
import android.content.pm.ApplicationInfo
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.BuildChecker
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.BuildEnvironment

internal class ApplicationBuildChecker(
    private val context: Context,
) : BuildChecker {

    override fun getEnvironment(): BuildEnvironment {
        // Masks the flags so that other bits set in them do not affect the result.
        return if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            BuildEnvironment.DEBUG
        } else {
            BuildEnvironment.RELEASE
        }
    }
}
