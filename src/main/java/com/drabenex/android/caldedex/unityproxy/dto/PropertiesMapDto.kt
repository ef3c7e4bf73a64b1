/*
 * Sorts an untyped key-value map into seven maps, one per supported value type, so each typed map
 * can be read on its own. The only entry point is from, which walks the input once and puts every
 * entry into at most one map by its runtime type. Entries of any other type are logged and left
 * out. Sets and lists share the string-array map.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * Each map holds only the keys whose values had that type, so a key appears in at most one of the
 * seven maps.
 */
data class PropertiesMapDto(
    val intProperties: Map<String, Int>,
    val longProperties: Map<String, Long>,
    val floatProperties: Map<String, Float>,
    val doubleProperties: Map<String, Double>,
    val stringProperties: Map<String, String>,
    val boolProperties: Map<String, Boolean>,
    val stringSetProperties: Map<String, Array<String>>
) {
    companion object {
        /**
         * Input keys are unique, so no typed map ever overwrites an entry. Boxed numbers are
         * matched by exact type with no widening: a Long value 5L goes to longProperties and never
         * to intProperties, and a Float never lands in doubleProperties.
         */
        internal fun from(extras: Map<String, Any>): PropertiesMapDto {
            val intProperties = mutableMapOf<String, Int>()
            val longProperties = mutableMapOf<String, Long>()
            val floatProperties = mutableMapOf<String, Float>()
            val doubleProperties = mutableMapOf<String, Double>()
            val stringProperties = mutableMapOf<String, String>()
            val boolProperties = mutableMapOf<String, Boolean>()
            val stringSetProperties = mutableMapOf<String, Array<String>>()
            for ((key, value) in extras) {
                when (value) {
                    is Int -> intProperties[key] = value
                    is Long -> longProperties[key] = value
                    is Float -> floatProperties[key] = value
                    is Double -> doubleProperties[key] = value
                    is String -> stringProperties[key] = value
                    is Boolean -> boolProperties[key] = value
                    // Sets and lists are stored as string arrays; elements that are not strings are dropped.
                    is Set<*> -> value.filterIsInstance<String>().toTypedArray().let {
                        stringSetProperties[key] = it

                        // The array is never null here, so this warns only when it is empty, for
                        // example for a set holding only integers such as {1, 2}, which is still
                        // stored as an empty array.
                        if (it.isNullOrEmpty()) {
                            CaldeDexLogger.warning(Category("UNITY-PROXY")) {
                                "PropertiesMapDto.from: Will return empty array for set key: $key, value: $value"
                            }
                        }
                    }

                    is List<*> -> value.filterIsInstance<String>().toTypedArray().let {
                        stringSetProperties[key] = it

                        if (it.isNullOrEmpty()) {
                            CaldeDexLogger.warning(Category("UNITY-PROXY")) {
                                "PropertiesMapDto.from: Will return empty array for list key: $key, value: $value"
                            }
                        }
                    }

                    else -> {
                        // Such entries go into none of the maps, so their key is absent from the
                        // result.
                        CaldeDexLogger.warning(Category("UNITY-PROXY")) {
                            "PropertiesMapDto.from: Unknown type for value: $value"
                        }
                    }
                }
            }
            return PropertiesMapDto(
                intProperties,
                longProperties,
                floatProperties,
                doubleProperties,
                stringProperties,
                boolProperties,
                stringSetProperties
            )
        }
    }
}
