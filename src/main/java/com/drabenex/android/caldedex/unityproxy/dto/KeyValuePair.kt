/*
 * Generic immutable pair of a String key and a value of any type.
 */
package com.drabenex.android.caldedex.unityproxy.dto

internal data class KeyValuePair<T>(val key: String, val value: T)
