package com.weldedor.android.caldedex.core.internal

import json.JsonName

/**
 * The user context defaults to null when the response has no "context".
 */
data class BatchResponseDto(@JsonName("context") val userContext: UserContextDto? = null)
