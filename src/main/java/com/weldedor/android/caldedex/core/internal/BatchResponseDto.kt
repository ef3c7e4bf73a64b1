/*
 * Gson-mapped batch response that carries only an optional user context.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonName

internal data class BatchResponseDto(@JsonName("context") val userContext: UserContextDto? = null)
