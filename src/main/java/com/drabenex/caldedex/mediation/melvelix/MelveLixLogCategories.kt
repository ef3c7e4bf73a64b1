/*
 * Defines the adapter's log categories: a debug category, a metrics category and a general one
 * reached through Category companion extensions.
 */
package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.utils.logging.Category

internal val debugCategory = Category("NW-MELVELIX-DEBUG")

internal val metricsCategory = Category("NW-MELVELIX-METRICS")

internal fun Category.Companion.melveLixCategory() = Category("NW-MELVELIX")
internal val Category.Companion.melveLixCategory get() = melveLixCategory()
