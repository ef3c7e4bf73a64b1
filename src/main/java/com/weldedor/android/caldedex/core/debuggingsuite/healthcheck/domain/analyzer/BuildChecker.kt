package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer

/** Tells which kind of build the app runs as. */
internal interface BuildChecker {
    fun getEnvironment(): BuildEnvironment
}
