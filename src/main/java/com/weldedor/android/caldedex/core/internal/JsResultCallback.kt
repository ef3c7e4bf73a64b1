/*
 * Adapts a WebView JavaScript evaluation callback to a suspended coroutine, resuming it with the
 * decoded string result or null.
 */
package com.weldedor.android.caldedex.core.internal

import android.webkit.ValueCallback
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONArray
import kotlin.Result

internal class JsResultCallback<T>(
    private val owner: CreativeDetector,
    private val continuation: CancellableContinuation<String?>,
) : ValueCallback<String?> {

    /**
     * The continuation is always resumed with success, never with an exception. Wrapping the value
     * as [result] lets JSONArray unescape a JSON literal: "a\nb" in quotes yields a, newline, b,
     * and 42 yields "42". If parsing fails, the surrounding quotes are trimmed instead. An empty
     * decoded value becomes null.
     */
    override fun onReceiveValue(result: String?) {
        continuation.resumeWith(
            Result.success(
                if (result == null ||
                    result.length == 0 ||
                    result == "null"
                ) {
                    null
                } else {
                    try {
                        // Fast path: Parse escaped string and return immediately
                        JSONArray("[$result]").getString(0).takeUnless { it.isEmpty() }
                    } catch (ignored: Exception) {
                        // Slow path: strip the quotes around the literal string
                        result
                            .trim('"')
                            .takeUnless { it.isEmpty() || it == "null" }
                    }
                }
            )
        )
    }

}
