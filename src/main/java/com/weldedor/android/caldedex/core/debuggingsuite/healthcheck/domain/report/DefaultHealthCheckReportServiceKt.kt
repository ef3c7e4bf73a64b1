/*
 * Defines the two log categories for health check code, exposed on Category's companion so callers
 * write Category.healthCheck or Category.healthCheckReport.
 */
@file:JvmName("DefaultHealthCheckReportServiceKt")

package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report

import com.drabenex.caldedex.core.utils.logging.Category

/**
 * Created once when the file loads, so each getter below returns the same instance.
 */
private val healthCheckCategory = Category("HEALTH-CHECK")

private val healthCheckReportCategory = Category("HEALTH-REPORT")

internal val Category.Companion.healthCheck: Category
    get() = healthCheckCategory

internal val Category.Companion.healthCheckReport: Category
    get() = healthCheckReportCategory
