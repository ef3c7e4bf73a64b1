/*
 * Carries custom properties across the proxy boundary as one map per value type. The companion
 * from() sorts each entry of a CustomProperties by its runtime type, and toCustomProperties()
 * rebuilds the entity by replaying every map through buildCustomProperties. The static put helpers
 * let Java callers fill mutable maps before handing them to the constructor.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.api.entities.buildCustomProperties
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

class CustomPropertiesDto(
    val intProperties: Map<String, Int>,
    val floatProperties: Map<String, Float>,
    val doubleProperties: Map<String, Double>,
    val stringProperties: Map<String, String>,
    val boolProperties: Map<String, Boolean>,
    val stringSetProperties: Map<String, Array<String>>,
) {
    companion object {
        /**
         * Each entry lands in the first map whose type matches its runtime value, so 3 goes to
         * intProperties while 3.0f goes to floatProperties. Values of any other type are logged as
         * a warning and left out, and the conversion carries on.
         */
        fun from(customProperties: CustomProperties): CustomPropertiesDto? {
            val intProperties = mutableMapOf<String, Int>()
            val floatProperties = mutableMapOf<String, Float>()
            val doubleProperties = mutableMapOf<String, Double>()
            val stringProperties = mutableMapOf<String, String>()
            val boolProperties = mutableMapOf<String, Boolean>()
            val stringSetProperties = mutableMapOf<String, Array<String>>()
            customProperties.all.forEach { (key, value) ->
                when (value) {
                    is Int -> intProperties[key] = value
                    is Float -> floatProperties[key] = value
                    is Double -> doubleProperties[key] = value
                    is String -> stringProperties[key] = value
                    is Boolean -> boolProperties[key] = value
                    is Set<*> -> {
                        // Only the Set itself is type-checked here, and its elements are copied
                        // into the array in the set's iteration order.
                        @Suppress("UNCHECKED_CAST")
                        stringSetProperties[key] = (value as Set<String>).toTypedArray()
                    }

                    else -> CaldeDexLogger.warning(Category("UNITY-PROXY")) {
                        "CustomPropertiesDto.from: Unknown type for value: $value"
                    }
                }
            }
            return CustomPropertiesDto(
                intProperties,
                floatProperties,
                doubleProperties,
                stringProperties,
                boolProperties,
                stringSetProperties
            )
        }

        @JvmStatic
        fun putInt(map: MutableMap<String, Int>, key: String, value: Int): Unit {
            map[key] = value
        }

        @JvmStatic
        fun putFloat(map: MutableMap<String, Float>, key: String, value: Float): Unit {
            map[key] = value
        }

        @JvmStatic
        fun putDouble(map: MutableMap<String, Double>, key: String, value: Double): Unit {
            map[key] = value
        }

        @JvmStatic
        fun putString(map: MutableMap<String, String>, key: String, value: String): Unit {
            map[key] = value
        }

        @JvmStatic
        fun putBoolean(map: MutableMap<String, Boolean>, key: String, value: Boolean): Unit {
            map[key] = value
        }

        @JvmStatic
        fun putStringSet(map: MutableMap<String, Array<String>>, key: String, value: Array<String>): Unit {
            map[key] = value
        }
    }

    fun toCustomProperties(): CustomProperties = buildCustomProperties {
        intProperties.forEach { (k, v) -> addInt(k, v) }
        floatProperties.forEach { (k, v) -> addFloat(k, v) }
        doubleProperties.forEach { (k, v) -> addDouble(k, v) }
        stringProperties.forEach { (k, v) -> addString(k, v) }
        boolProperties.forEach { (k, v) -> addBoolean(k, v) }
        // Arrays become sets here, so duplicate strings collapse: an array of "a", "a", "b" comes
        // back as a two-element set.
        stringSetProperties.forEach { (k, v) -> addStringSet(k, v.toSet()) }
    }
}
