package com.weldedor.android.caldedex.core.internal

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The adapter classes the SDK's start registers from the init answer, and their versions: each
 * adapter's package BuildConfig holds its ADAPTER_VERSION. An adapter whose version can't be read
 * is left out.
 */
internal class AdapterVersionRegistry {
    private val classNames = CopyOnWriteArraySet<String>()

    fun register(className: String) {
        classNames.add(className)
    }

    /** Adapter class name to version. */
    fun loadVersions(): Map<String, String> =
        classNames.mapNotNull { className ->
            runCatching {
                className to Class.forName("${className.substringBeforeLast(".")}.BuildConfig")
                    .getField("ADAPTER_VERSION")
                    .get(null) as String
            }.getOrNull()
        }.toMap()
}
