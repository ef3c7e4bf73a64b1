package com.braviria.internal

import org.json.JSONObject

/** Where an ad event comes from: the template's script, or the SDK. */
enum class EventSource { JS, NATIVE }

/** An event for the template: its name and its JSON data, which the JS bridges hand to the page. */
open class JsonEvent(val name: String) : AdEvent(EventSource.NATIVE, AdFlags.FLAG_D) {
    val json = JSONObject()

    constructor(name: String, vararg data: Pair<String, Any?>) : this(name) {
        data.forEach { (key, value) -> json.put(key, value) }
    }

    operator fun component1() = name
    operator fun component2() = json
}

typealias NativeAdEvent = JsonEvent

/** An error while the ad is up, with what it touched. */
class ErrorEvent2(val error: Throwable, flags: AdFlags) : AdEvent(EventSource.NATIVE, flags)

class UriOpenException(message: String, cause: Exception) : AptErrorBase(20011, message, cause)

/** The template did not say it was ready within its timeout. */
class TemplateTimeoutException(@JvmField val timeout: Long) :
    AptErrorBase(20009, "Template wasn't ready in $timeout ms", null)

enum class ScreenSize { AUTO, PORTRAIT, LANDSCAPE }

enum class ResourceInfo { UNKNOWN, LOADING, READY }

/** The shown ad's id. */
class BidId(val id: String)

/** Where the shown ad's files are kept. Its callers also name it FileStore. */
class CacheWindowDto(val dir: java.io.File)

typealias FileStore = CacheWindowDto

/** A JSON object's values by key, as the server messages carry them. */
fun JSONObject.toParams(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
