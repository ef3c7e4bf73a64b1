/*
 * Identifies a plugin by class name plus a parameter map. Two configurations are equal when the
 * class names match and the maps are equal entry for entry, regardless of insertion order.
 */
package com.weldedor.android.caldedex.core.internal

internal data class PluginConfiguration(val className: String, val params: Map<String, Any>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginConfiguration) return false
        if (className != other.className) return false
        if (params != other.params) return false
        return true
    }

    override fun hashCode(): Int {
        var result = className.hashCode()
        result = 31 * result + params.hashCode()
        return result
    }
}
