/*
 * Exposes runOnMainThread as a function value of type (() -> Unit) -> Unit.
 */
package com.weldedor.android.caldedex.core.internal

internal object RunOnMainThreadFunction : (() -> Unit) -> Unit {
    override fun invoke(block: () -> Unit) {
        runOnMainThread(block)
    }
}
