/*
 * Turns an AnalyticsEvent2 into one JSON object built on its serialized header. An AppEvent2
 * payload is nested under the "app_event" key. AdOpportunity, Waterfall and PluginEvent payloads
 * instead have their fields copied to the top level, beside the header fields.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.weldedor.android.caldedex.core.internal.AnalyticsEvent3.AdOpportunity
import com.weldedor.android.caldedex.core.internal.AnalyticsEvent3.AppEvent as AppEvent2
import com.weldedor.android.caldedex.core.internal.AnalyticsEvent3.PluginEvent
import com.weldedor.android.caldedex.core.internal.AnalyticsEvent3.Waterfall
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class MaxAdMapper : JsonSerializer<AnalyticsEvent2> {

    override fun serialize(src: AnalyticsEvent2, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // The header must serialize to a JSON object, because asJsonObject throws otherwise; every
        // payload field is then added onto this object.
        val json = context.serialize(src.header).asJsonObject
        when (val event = src.event) {
            is AppEvent2 -> json.add("app_event", context.serialize(event))
            is AdOpportunity,
            is Waterfall,
            is PluginEvent -> json.copyEntries(context, event)
        }
        return json
    }

    private fun JsonObject.copyEntries(context: JsonSerializationContext, event: AnalyticsEvent3) {
        // A payload field whose key matches a header field replaces that header value, since
        // JsonObject.add overwrites an existing member.
        context.serialize(event).asJsonObject.entrySet().forEach { add(it.key, it.value) }
    }
}
