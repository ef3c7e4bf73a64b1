/*
 * The two kinds of build the app can run as.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer

internal enum class BuildEnvironment {
    DEBUG,
    RELEASE,
}
