package com.weldedor.android.caldedex.core.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fixes the serialized type name, so moving or renaming the class does not change it.
 */
@Serializable
@SerialName("com.drabenex.caldedex.core.infrastructure.dto.LogRequestDTO")
internal data class LogRequestDTO(
    val app: AppInfoLogDto,
    val device: DeviceInfo2,
    val logs: List<LogEntry>,
)
