/*
 * Turns a string-keyed map into a comma-separated "key:value" keyword string, keeping only
 * Boolean, Int, String, Float, Double and List values. toKeywords wraps each entry in a
 * KeywordEntry, and joinSupported filters and joins them. formatEntry passes list values back
 * through joinSupported.
 */
package com.drabenex.caldedex.core.domain.fullscreen

import kotlin.reflect.KClass

class TargetingParser {

    companion object {
        private val supportedTypes: List<KClass<*>> = listOf(
            Boolean::class,
            Int::class,
            String::class,
            Float::class,
            Double::class,
            List::class
        )
    }

    // List values are expanded into one "key:item" pair per item
    private fun formatEntry(entry: KeywordEntry): String {
        val (k, v) = entry.key to entry.value
        // For example, key "a" with listOf(1, 2) gives "a:1,a:2". A null item throws, and
        // unsupported items are dropped.
        return when (v) {
            is List<*> -> v.map { KeywordEntry(k, it!!) }.joinSupported()
            else -> "$k:$v"
        }
    }

    fun toKeywords(map: Map<String, Any>) = map.entries.map { KeywordEntry(it.key, it.value) }.joinSupported()

    data class KeywordEntry(val key: String, val value: Any) {
        override fun toString(): String = "Entry(key=$key, value=$value)"
    }

    // Drops entries whose value is not of a supported type
    private fun List<KeywordEntry>.joinSupported() = this.filter { (_, v) ->
        supportedTypes.any { it.isInstance(v) }
    }.joinToString(",") { formatEntry(it) }

}
