package com.drabenex.caldedex.core.utils

/** Runs [block]; a failure gives null. */
internal inline fun <T> runCatchingOrNull(block: () -> T?): T? = try {
    block()
} catch (e: Throwable) {
    null
}

/** Runs [block]; a failure gives what [onFailure] makes of it. */
internal inline fun <T> runSafeCatching(onFailure: (Throwable) -> T, block: () -> T): T = try {
    block()
} catch (e: Throwable) {
    onFailure(e)
}
