package com.drabenex.caldedex.core.api.entities

/**
 * Container for custom key-value properties.
 *
 * ## Supported Value Types
 * - String
 * - Int / Long
 * - Double / Float
 * - Boolean
 * - Set<String>
 *
 * ## Usage Examples
 *
 * ```kotlin
 * // Using buildCustomProperties for inline creation
 * val properties = buildCustomProperties {
 *     addString("player_level", "intermediate")
 *     addInt("session_count", 42)
 * }
 *
 * // Using Builder pattern for dynamic creation
 * val properties = CustomProperties.Builder()
 *     .addString("player_level", "intermediate")
 *     .addInt("session_count", 42)
 *     .build()
 * ```
 *
 * @see AppEvent
 * @see buildCustomProperties
 */
class CustomProperties(
    private val values: Map<String, Any> = emptyMap(),
) {
    /**
     * Exposes the backing map itself, which getters and equals also read.
     */
    val all get() = values

    /**
     * Each getter uses a safe cast, so a missing key or a value of another type returns null
     * instead of throwing.
     */
    fun getString(key: String): String? = values[key] as? String

    fun getInt(key: String): Int? = values[key] as? Int

    fun getLong(key: String): Long? = values[key] as? Long

    fun getDouble(key: String): Double? = values[key] as? Double

    /**
     * Returns a value only when a Float was put in the map directly. addFloat stores a Double,
     * which getDouble reads.
     */
    fun getFloat(key: String): Float? = values[key] as? Float

    fun getBoolean(key: String): Boolean? = values[key] as? Boolean

    /**
     * Only the Set type is checked at runtime; element types are not verified.
     */
    @Suppress("UNCHECKED_CAST")
    fun getStringSet(key: String): Set<String>? = values[key] as? Set<String>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CustomProperties
        return values == other.values
    }

    override fun hashCode(): Int {
        return values.hashCode()
    }

    override fun toString(): String {
        return "CustomProperties[$values]"
    }

    /**
     * Builder for creating [CustomProperties] instances.
     *
     * Use this builder when you need to dynamically construct properties.
     */
    class Builder {
        private val values: MutableMap<String, Any>

        constructor() {
            this.values = mutableMapOf()
        }

        constructor(map: Map<String, Any>) {
            // Copies the given map, so later builder calls leave the caller's map unchanged.
            this.values = map.toMutableMap()
        }

        fun addString(
            key: String,
            value: String,
        ): Builder {
            // Keys are shared across all types, and a later add of any type replaces an earlier
            // value for the same key.
            values[key] = value
            return this
        }

        fun addInt(
            key: String,
            value: Int,
        ): Builder {
            values[key] = value
            return this
        }

        fun addLong(
            key: String,
            value: Long,
        ): Builder {
            values[key] = value
            return this
        }

        fun addDouble(
            key: String,
            value: Double,
        ): Builder {
            values[key] = value
            return this
        }

        // Floats are stored as Double values.
        fun addFloat(
            key: String,
            value: Float,
        ): Builder {
            values[key] = value.toDouble()
            return this
        }

        fun addBoolean(
            key: String,
            value: Boolean,
        ): Builder {
            values[key] = value
            return this
        }

        fun addStringSet(
            key: String,
            set: Set<String>,
        ): Builder {
            values[key] = set
            return this
        }

        fun remove(key: String): Builder {
            // Removing an absent key changes nothing.
            values.remove(key)
            return this
        }

        fun build(): CustomProperties {
            return CustomProperties(values.toMap())
        }
    }
}
