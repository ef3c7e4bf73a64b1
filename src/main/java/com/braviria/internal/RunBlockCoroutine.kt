/*
 * Holds a block and runs it synchronously each time run is called.
 */
package com.braviria.internal

class RunBlockCoroutine(val block: () -> Unit) {
    fun run() = block()
}
