/*
 * Declares a per-context check of whether an adapter's base SDK is initialized.
 */
package com.drabenex.caldedex.core.domain.mediation.adapters

import android.content.Context

interface DebuggingSuiteSupport {
    fun isBaseSdkInitialized(context: Context): Boolean?
}
