/*
 * Builds AdPlacement request descriptions for the server. Each builder runs the caller's block
 * first, then applies its own fields, so those fields override anything the block set. Action
 * messages end by rewriting params: the action name sits at the top level, and earlier params are
 * nested under "params". urlMessage skips this wrapping and targets a custom URL with GET.
 */
package com.braviria.internal

import com.braviria.internal.ads.AdSystem
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

public fun buildMessage(
    action: String,
    builder: ServerMessageBuilder.() -> Unit
): AdPlacement = AdPlacement { applyAction(builder, action) }

public fun actionMessage(action: String): AdPlacement = buildMessage(
    action = action,
    builder = ServerMessageBuilder::applyDefaults
)

public fun ServerMessageBuilder.applyDefaults() {}

private inline fun ServerMessageBuilder.applyAction(
    block: ServerMessageBuilder.() -> Unit,
    action: String
) {
    block()
    // Example: actionMessage("ping") yields path "/v1/ping" and params {action: "ping"}, with no
    // "params" key because the default block adds nothing.
    path = "/v1/$action"
    // Inside apply, `params` still refers to the builder's previous map, which gets nested under "params"
    params = mutableMapOf<String, Any>("action" to action).apply {
        if (params.isNotEmpty()) {
            put("params", params)
        }
    }
}

public fun adMessage(
    adSystem: AdSystem,
    adType: AdType,
    builder: ServerMessageBuilder.() -> Unit
): AdPlacement = buildMessage(
    action = "ad",
    builder = { applyAd(builder, adSystem, adType) }
)

private inline fun ServerMessageBuilder.applyAd(
    block: ServerMessageBuilder.() -> Unit,
    adSystem: AdSystem,
    adType: AdType
) {
    // idAdSystem and adType go into the flat map; applyAction later nests them, giving {action:
    // "ad", params: {..., idAdSystem, adType}}.
    block()
    params["idAdSystem"] = adSystem.id
    params["adType"] = adType.code
}

public fun eventMessage(
    event: AptEvent,
    builder: ServerMessageBuilder.() -> Unit
): AdPlacement = buildMessage(
    action = "event",
    builder = { applyEvent(builder, event) }
)

private inline fun ServerMessageBuilder.applyEvent(
    block: ServerMessageBuilder.() -> Unit,
    event: AptEvent
) {
    block()
    params["name"] = event.name
    params["tsMs"] = event.ts
    params["idEvent"] = event.id
    // Event params are added only when non-null and non-empty, so the server never receives an
    // empty params object.
    if (!event.params.isNullOrEmpty()) {
        params["params"] = event.params!!
    }
}

public fun debugMessage(
    logs: ArrayList<LogEntry>
): AdPlacement = buildMessage(
    action = "debug",
    builder = { applyDebugLogs(logs) }
)

private fun ServerMessageBuilder.applyDebugLogs(
    logs: List<LogEntry>
) {
    val logsJson = JSONArray()
    // Each entry becomes {tsMs, msg}, in list order.
    for (log in logs) {
        logsJson.put(
            JSONObject().apply {
                put("tsMs", log.ts)
                put("msg", log.msg)
            }
        )
    }
    params["messages"] = logsJson
}

public fun urlMessage(
    url: URL,
    builder: ServerMessageBuilder.() -> Unit
): AdPlacement = AdPlacement { applyUrl(builder, url) }

private inline fun ServerMessageBuilder.applyUrl(
    block: ServerMessageBuilder.() -> Unit,
    url: URL
) {
    block()
    this.url = url
    endpointType = ServerEndpoints.CUSTOM_URL
    method = HttpMethods.GET
}
