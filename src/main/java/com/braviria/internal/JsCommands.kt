package com.braviria.internal

import org.json.JSONObject

/** What the templates are told about their ad's view (CommandRouter turns each into its command). */
class ViewAttachEvent : AdEvent(EventSource.NATIVE)
class PageReadyEvent : AdEvent(EventSource.NATIVE)
class DestroyEvent : AdEvent(EventSource.NATIVE)
class HideEvent2 : AdEvent(EventSource.NATIVE)

/** A message for the template's bridge object, by name with its data. */
class WebBridgeEvent(val name: String, val data: JSONObject) : AdEvent(EventSource.NATIVE)

/** What the template gets tapped or told by the page (the env bridge's tap and templateReady). */
sealed class ViewEvent : AdEvent(EventSource.JS) {
    class Tap(val x: Int, val y: Int) : ViewEvent()
    class TemplateReady : ViewEvent()
}

/** The commands to the template, sent through the env bridge as `APTEnv.onEvent(name, data)`. */
class ViewAttachCommand : JsonEvent("viewAttach")
class PageReadyCommand : JsonEvent("pageReady")
class DestroyCommand : JsonEvent("destroy")

class WebBridgeCommand(event: WebBridgeEvent) : JsonEvent(event.name) {
    init {
        event.data.keys().forEach { json.put(it, event.data.get(it)) }
    }
}

/** A link the ad opened in another app. */
class LinkCommand(event: LinkEvent) : JsonEvent("link") {
    init {
        json.put("url", event.url)
    }
}

/** A link the page's script opened. */
class StringUrlCommand(event: StringUrlEvent) : JsonEvent("openUrl") {
    init {
        json.put("url", event.url)
    }
}
