package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

/** Tells which of Google's SDKs the app carries. */
internal interface GoogleChecker {
    fun hasCMPDependency(): Boolean
    fun hasGoogleAdsDependency(): Boolean
}
