/*
 * Defines a shared logging category tagged "UNITY-PROXY", reachable as Category.unityProxy.
 */
package com.weldedor.android.caldedex.unityproxy.utils

import com.drabenex.caldedex.core.utils.logging.Category

private val logCategory = Category("UNITY-PROXY")

val Category.Companion.unityProxy: Category
    get() = logCategory
