/*
 * Flattens nested maps and lists into a URL query string in bracket notation, and holds a
 * case-insensitive set of content types. buildQueryFromMap walks keys in sorted order. It writes
 * primitives directly, recurses into nested maps, and hands lists to buildQueryFromList with the
 * bracketed key as prefix. Sorting at each map level makes the output the same for equal input.
 */
package com.braviria.internal

import android.net.Uri
import java.util.TreeSet

internal object UrlQueryBuilder {

    /**
     * Because the set uses String.CASE_INSENSITIVE_ORDER, contains("Text/HTML") matches the
     * "text/html" entry.
     */
    val allowedContentTypes: TreeSet<String> = TreeSet(String.CASE_INSENSITIVE_ORDER).apply {
        add("application/x-javascript")
        add("text/html")
        add("text/javascript")
        add("image/jpeg")
        add("video/mp4")
    }

    private fun unappendableMapMessage(value: Any?) = "Couldn't append $value as Map<String, Any>"
    private fun unappendableListMessage(value: Any?) = "Couldn't append $value as List<*>"
    private fun unappendablePrimitiveMessage(value: Any?) = "Couldn't append $value as primitive"
    private fun unknownTypeMessage(value: Any) = "Unknown type: ${value.javaClass} - $value"

    /**
     * Each element gets the key query[i]. A map element expands to query[i][k]=v per entry in
     * sorted key order, another non-null element becomes query[i]=v, and a null element is skipped
     * but still uses up its index. For example, "a" with [{x=1}, null, 5] gives
     * "a[0][x]=1&a[2]=5". Values inside map entries use toString and are not recursed into.
     */
    fun buildQueryFromList(params: List<*>, query: String): String {
        val result = StringBuilder()
        val size = params.size
        for (i in 0 until size) {
            val key = "$query[$i]"
            val value1 = params.getOrNull(i)
            @Suppress("UNCHECKED_CAST")
            val list = value1 as? Map<String, Any>
            if (list != null) {
                val keys = list.keys.toSortedSet { o1, o2 -> o1.compareTo(o2) }
                for (k in keys) {
                    val v = list[k]
                    if (result.isNotEmpty()) {
                        result.append("&")
                    }
                    result.append(key)
                    val value = v.toString()
                    val value2 = Uri.encode(value)
                    result.append("[${Uri.encode(k)}]=$value2")
                }
            } else if (value1 != null) {
                if (result.isNotEmpty()) {
                    result.append("&")
                }
                result.append("$key=${Uri.encode(value1.toString())}")
            }
        }
        return result.toString()
    }

    /**
     * Returns "" for an empty map. Top-level keys stay bare and nested ones become query[key]. For
     * example, {b={c=1}, a="x y"} with a null query yields "a=x%20y&b[c]=1", and the brackets are
     * not percent-encoded.
     */
    fun buildQueryFromMap(params: Map<String, Any>, query: String?): String {
        if (params.isEmpty()) {
            return ""
        }
        var result = StringBuilder()
        for (entry in params.toSortedMap().entries) {
            val key = entry.key
            val value = entry.value
            // A key that encodes to an empty string is skipped along with its value.
            var encodedKey = Uri.encode(key).takeUnless { it.isNullOrEmpty() } ?: continue
            when (value) {
                is Map<*, *> -> {
                    if (query != null) {
                        encodedKey = "$query[$encodedKey]"
                    }
                    // If building one entry throws, the error is logged and only that entry is
                    // left out, while later entries are still appended.
                    try {
                        @Suppress("UNCHECKED_CAST")
                        val queryData = buildQueryFromMap(value as Map<String, Any>, encodedKey)
                        if (result.isNotEmpty()) {
                            result.append("&")
                        }
                        result.append(queryData)
                    } catch (e: Exception) {
                        Logger2.CORE.e(e) { unappendableMapMessage(value) }
                    }
                }
                is List<*> -> {
                    if (query != null) {
                        encodedKey = "$query[$encodedKey]"
                    }
                    try {
                        val queryData = buildQueryFromList(value, encodedKey)
                        if (result.isNotEmpty()) {
                            result.append("&")
                        }
                        result.append(queryData)
                    } catch (e: Exception) {
                        Logger2.CORE.e(e) { unappendableListMessage(value) }
                    }
                }
                is String, is Int, is Long, is Float, is Double, is Boolean -> {
                    try {
                        val queryData = Uri.encode(value.toString())
                        if (result.isNotEmpty()) {
                            result.append("&")
                        }
                        if (query != null) {
                            result.append("$query[$encodedKey]=$queryData")
                        } else {
                            result.append("$encodedKey=$queryData")
                        }
                    } catch (e: Exception) {
                        Logger2.CORE.e(e) { unappendablePrimitiveMessage(value) }
                    }
                }
                else -> {
                    // Values of any other type, such as Char, are logged and left out of the
                    // query.
                    Logger2.CORE.e { unknownTypeMessage(value) }
                }
            }
        }
        return result.toString()
    }
}
