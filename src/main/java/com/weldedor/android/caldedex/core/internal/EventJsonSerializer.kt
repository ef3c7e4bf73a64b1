/*
 * Builds the JSON string for one event request. The string holds the request's fields, the current
 * toggles, an optional device object filled from the collected device info, and an optional
 * ab_tests array with one object per test.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import org.json.JSONArray
import org.json.JSONObject

internal class EventJsonSerializer(private val infoProvider: SuspendTask) {
    suspend fun toJson(request: AdRequest2): String {
        // Device info is collected before the object is built; if it is null, the whole "device"
        // key is left out.
        val deviceIntoJson = infoProvider.collectDeviceInfo()
        return JSONObject().apply {
            put("id", request.id)
            put("type", request.type)
            put("timestamp", request.timestamp)
            // putOpt adds nothing when the value is null, so absent optional fields simply don't
            // appear in the output.
            putOpt("component", request.component)
            putOpt("message", request.message)
            putOpt("threads_count", request.threadsCount)
            // The toggles are read each time an event is serialized, so the JSON shows their
            // values at that moment.
            put("toggles", CaldeDexToggles.getAll())
            putOpt("stacktrace", request.stacktrace)

            deviceIntoJson?.let {
                putOpt(
                    "device",
                    JSONObject().apply {
                        putOpt("make", it.make)
                        putOpt("model", it.model)
                        putOpt("os", it.os)
                        putOpt("osv", it.osv)
                        putOpt("osvr", it.osvr)
                        putOpt("memory_free", it.memoryFree)
                        putOpt("memory_threshold", it.memoryThreshold)
                        putOpt("memory_total", it.memoryTotal)
                        putOpt("web_view_package", it.webViewPackage)
                        putOpt("web_view_version", it.webViewVersion)
                    },
                )
            }

            // A null abTests list omits the key; an empty list yields an empty array.
            request.abTests?.let { abTests ->
                putOpt(
                    "ab_tests",
                    JSONArray().apply {
                        abTests.forEach { test ->
                            put(
                                JSONObject().apply {
                                    put("id", test.id)
                                    put("type", test.type)
                                    put("name", test.name)
                                    put("group", test.group)
                                },
                            )
                        }
                    },
                )
            }
        }.toString()
    }
}
