package com.weldedor.android.caldedex.core.internal

/** A set of allowed names (the settings' placements); a null set allows every name. */
interface AllowedFilter {
    fun setAllowedNames(allowed: Set<String>?)

    fun isAllowed(item: String): Boolean
}
