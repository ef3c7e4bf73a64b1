/*
 * Describes a view by its class, parent class and content description. Equality and hashing
 * compare all three nullable fields by value.
 */
package com.weldedor.android.caldedex.core.internal

/**
 * The properties are mutable and feed hashCode. Changing one after the object is placed in a hash
 * set or used as a map key makes it impossible to find again.
 */
internal class ObstructingViewInfo{
    var className: String? = null
    var parentClassName: String? = null
    var contentDescription: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObstructingViewInfo) return false
        if (className != other.className) return false
        if (parentClassName != other.parentClassName) return false
        if (contentDescription != other.contentDescription) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0. Each step multiplies by 31 before adding the next field's
        // hash.
        var result = className?.hashCode() ?: 0
        result = 31 * result + (parentClassName?.hashCode() ?: 0)
        result = 31 * result + (contentDescription?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ObstructingViewInfo(className=$className, parentClassname=$parentClassName, contentDescription=$contentDescription)"
    }
}
