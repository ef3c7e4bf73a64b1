/*
 * Suspending contract: process one AdRequest2 untyped, or return a list of them.
 */
package com.weldedor.android.caldedex.core.internal

internal interface AsyncRequestHandler {
    suspend fun process(request: AdRequest2): Any?
    suspend fun processNext(): List<AdRequest2>
}
