package com.weldedor.android.caldedex.core.internal

/**
 * Writes an exception into a log message after the prefix the builder already holds, e.g.
 * "Show exception: IllegalStateException: not loaded".
 */
internal object ExceptionMessageFormatter {
    fun format(exception: Throwable, builder: StringBuilder): String =
        builder.appendExceptionMessage(exception).toString()
}

/**
 * Appends the exception's class and message; with deep, those of each of its causes too.
 */
internal fun StringBuilder.appendExceptionMessage(exception: Throwable, deep: Boolean = false): StringBuilder {
    append(exception.javaClass.simpleName).append(": ").append(exception.message)
    var cause = exception.cause
    while (deep && cause != null) {
        append(", caused by ").append(cause.javaClass.simpleName).append(": ").append(cause.message)
        cause = cause.cause
    }
    return this
}
